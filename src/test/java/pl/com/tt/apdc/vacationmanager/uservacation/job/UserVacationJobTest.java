/*
 * The daily job (the settings page's "recalculate now" runs the same update): the wizard and each
 * start on a stored configuration schedule it; its run removes the documents whose issue is gone,
 * opens, for every recurring definition, each period that has started since its last instance and
 * the next one, and stores the time of the run.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.status.JobDetails;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

import standin.host.HostIssue;
import standin.host.IssueStore;

/**
 * Drives UserVacationJob through a fully configured HostFixture and checks what one run leaves in
 * the store and the scheduler: new instances, the recorded fire time and removed documents.
 */
public class UserVacationJobTest {

    /**
     * Holds the file database of the scheduling test, so that a second fixture opened on the same
     * URL sees what the first one stored; the rule deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HostFixture fixture;

    /**
     * Each test gets its own fixture, configured as the setup wizard leaves it, and closes it in
     * tearDown.
     */
    @Before
    public void setUp() throws Exception {
        fixture = new HostFixture();
        fixture.configure();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void runOpensThePeriodsUpToTodayAndRecordsTheRun() throws Exception {
        // The first of January two years back: run in 2026, this is 2024-01-01.
        LocalDate twoYearsAgo = LocalDate.now().withDayOfYear(1).minusYears(2);
        VacationKindModel kind = fixture.getBean(VacationKindService.class).getAll().get(0);
        UserVacationDefinitionModel definition = fixture.getBean(UserVacationDefinitionService.class).create(
                new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder().userKey(fixture.login("employee").getKey())
                        .vacationKindModel(kind).startDate(DateConverter.toDate(twoYearsAgo)).dayLimit(20).build());
        UserVacationInstanceService instances = fixture.getBean(UserVacationInstanceService.class);
        // Only the first period's instance is made by hand, so every later instance in the
        // assertion below has to come from the run.
        instances.create(new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                .setPeriodStartDate(DateConverter.toDate(twoYearsAgo))
                .setPeriodEndDate(DateConverter.toDate(twoYearsAgo.plusYears(1).minusDays(1)))
                .setEntitledDays(20).setCarryOverDays(0).setUsedDays(0).setUserVacationDefinitionModel(definition).build());
        ConfigurationService configuration = fixture.getBean(ConfigurationService.class);
        // A fresh configuration holds no fire time, so the not-null check after the run shows the
        // run stored it.
        assertNull(configuration.getConfiguration().getJobLastFireTime());

        // The job is run directly with a null request instead of through the scheduler.
        fixture.getBean(UserVacationJob.class).runJob(null);

        // Run in 2026, the starts are 2024 (made above), 2025 and 2026 (the periods started since
        // then) and 2027 (the next one): four instances, compared after sorting.
        assertEquals(Arrays.asList(twoYearsAgo, twoYearsAgo.plusYears(1), twoYearsAgo.plusYears(2), twoYearsAgo.plusYears(3)),
                instances.getInstances(definition.getId()).stream()
                        .map(instance -> DateConverter.toLocalDate(instance.getPeriodStartDate())).sorted()
                        .collect(Collectors.toList()));
        assertNotNull(configuration.getConfiguration().getJobLastFireTime());
    }

    @Test
    public void wizardAndEachStartOnTheStoredConfigurationScheduleTheJobAtItsHour() throws Exception {
        // A file-based HSQLDB in the temporary folder outlives the first fixture, so the second
        // one starts on the stored configuration.
        String url = "jdbc:hsqldb:file:" + folder.getRoot() + "/db";
        try (HostFixture first = new HostFixture(url)) {
            // Before configure there is no configuration, and nothing is scheduled under the
            // plugin's runner key.
            assertTrue(jobs(first).isEmpty());
            first.configure();
            assertScheduledAtMidnight(first);
        }
        // The restarted host is never configured again, so its single job can only come from the
        // stored configuration.
        try (HostFixture restarted = new HostFixture(url)) {
            assertScheduledAtMidnight(restarted);
        }
    }

    @Test
    public void runRemovesTheDocumentOfADeletedIssueAndGivesItsDaysBack() {
        VacationKindModel kind = fixture.getBean(VacationKindService.class).getAll().get(0);
        ApplicationUser employee = fixture.login("employee");
        // The first Monday on or after 1 March of this year; with plusDays(2) the request runs
        // Monday to Wednesday, three working days.
        LocalDate monday = LocalDate.now().withMonth(3).withDayOfMonth(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        // Twenty-six days from the first of January, so the March week lies inside the granted
        // period.
        fixture.grant(employee, kind, LocalDate.now().withDayOfYear(1), 26);
        HostIssue gone = fixture.request(employee, kind, monday, monday.plusDays(2), 3.0);
        assertTrue(fixture.getBean(UserVacationService.class).useDays(employee, gone, kind, monday, monday.plusDays(2)));
        UserVacationInstanceService instances = fixture.getBean(UserVacationInstanceService.class);
        // The instance id is read while the issue still exists, because the lookup goes through
        // the issue.
        Integer instanceId = instances.getForIssue(gone).getId();
        // The issue is removed from the store, leaving its document and booked days for the run to
        // find.
        fixture.getBean(IssueStore.class).deleteIssueNoEvent(gone);

        fixture.getBean(UserVacationJob.class).runJob(null);

        assertNull(fixture.getBean(VacationDocumentService.class).getByIssueId(gone.getId()));
        // The three days booked above are given back, so the instance's used days return to 0.
        assertEquals(Integer.valueOf(0), instances.getById(instanceId).getUsedDays());
    }

    /**
     * Every job registered under the plugin's runner key; the scheduling test expects exactly one.
     */
    private static List<JobDetails> jobs(HostFixture host) {
        return host.getBean(SchedulerService.class).getJobsByJobRunnerKey(JobRunnerKey.of("Vacation Manager Plugin"));
    }

    /** The configuration the wizard stores has the job hour 0. */
    private static void assertScheduledAtMidnight(HostFixture host) {
        List<JobDetails> jobs = jobs(host);
        assertEquals(1, jobs.size());
        // The next run time is read in the system zone, the zone the hour check below is made in.
        LocalDateTime next = LocalDateTime.ofInstant(jobs.get(0).getNextRunTime().toInstant(), ZoneId.systemDefault());
        assertEquals(0, next.getHour());
        assertEquals(0, next.getMinute());
    }
}
