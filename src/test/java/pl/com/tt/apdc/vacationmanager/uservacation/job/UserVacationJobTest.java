/*
 * The daily job: saving the settings (behind the settings page's licence check) schedules it with
 * the host's scheduler at the configured hour, and its run opens the employee's next recurring
 * period and stores the time of the run.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.status.JobDetails;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.action.ConfigureVacationManagerAction;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

public class UserVacationJobTest {

    private HostFixture fixture;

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
    public void savedSettingsScheduleJobAtTheHourAndItsRunOpensNextPeriod() throws Exception {
        ConfigureVacationManagerAction settings = fixture.create(ConfigureVacationManagerAction.class);
        settings.setAction("Save");
        settings.setJobTime(3);
        Method doExecute = ConfigureVacationManagerAction.class.getDeclaredMethod("doExecute");
        doExecute.setAccessible(true);
        doExecute.invoke(settings);

        List<JobDetails> jobs = fixture.getBean(SchedulerService.class)
                .getJobsByJobRunnerKey(JobRunnerKey.of("Vacation Manager Plugin"));
        assertEquals(1, jobs.size());
        LocalDateTime next = LocalDateTime.ofInstant(jobs.get(0).getNextRunTime().toInstant(), ZoneId.systemDefault());
        assertEquals(3, next.getHour());
        assertEquals(0, next.getMinute());
        assertTrue(next.isBefore(LocalDateTime.now().plusDays(1)));

        VacationKindModel kind = fixture.getBean(VacationKindService.class).getAll().get(0);
        ApplicationUser employee = fixture.login("employee");
        LocalDate periodStart = LocalDate.now().withDayOfYear(1);
        fixture.getBean(UserVacationManager.class).addVacationDefinitionToUser(
                new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
                        .userKey(employee.getKey())
                        .vacationKindModel(kind)
                        .startDate(DateConverter.toDate(periodStart))
                        .dayLimit(26)
                        .build());

        fixture.getBean(UserVacationJob.class).runJob(null);
        assertEquals(Arrays.asList(periodStart, periodStart.plusYears(1)), fixture.getBean(UserVacationInstanceService.class)
                .getInstances(employee, kind, periodStart, periodStart.plusYears(2).minusDays(1)).stream()
                .map(instance -> DateConverter.toLocalDate(instance.getPeriodStartDate())).sorted()
                .collect(Collectors.toList()));
        assertNotNull(fixture.getBean(ConfigurationService.class).getConfiguration().getJobLastFireTime());
    }
}
