/*
 * The daily job (the settings page's "recalculate now" runs the same update): its run opens, for
 * every recurring definition, each period that has started since its last instance and the next
 * one, and stores the time of the run.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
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
    public void runOpensThePeriodsUpToTodayAndRecordsTheRun() throws Exception {
        LocalDate twoYearsAgo = LocalDate.now().withDayOfYear(1).minusYears(2);
        VacationKindModel kind = fixture.getBean(VacationKindService.class).getAll().get(0);
        UserVacationDefinitionModel definition = fixture.getBean(UserVacationDefinitionService.class).create(
                new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder().userKey(fixture.login("employee").getKey())
                        .vacationKindModel(kind).startDate(DateConverter.toDate(twoYearsAgo)).dayLimit(20).build());
        UserVacationInstanceService instances = fixture.getBean(UserVacationInstanceService.class);
        instances.create(new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                .setPeriodStartDate(DateConverter.toDate(twoYearsAgo))
                .setPeriodEndDate(DateConverter.toDate(twoYearsAgo.plusYears(1).minusDays(1)))
                .setEntitledDays(20).setCarryOverDays(0).setUsedDays(0).setUserVacationDefinitionModel(definition).build());
        ConfigurationService configuration = fixture.getBean(ConfigurationService.class);
        assertNull(configuration.getConfiguration().getJobLastFireTime());

        fixture.getBean(UserVacationJob.class).runJob(null);

        assertEquals(Arrays.asList(twoYearsAgo, twoYearsAgo.plusYears(1), twoYearsAgo.plusYears(2), twoYearsAgo.plusYears(3)),
                instances.getInstances(definition.getId()).stream()
                        .map(instance -> DateConverter.toLocalDate(instance.getPeriodStartDate())).sorted()
                        .collect(Collectors.toList()));
        assertNotNull(configuration.getConfiguration().getJobLastFireTime());
    }
}
