/*
 * HR's REST calls on vacation instances and definitions, and the statistics pages and calls. Two
 * users hold the configured recurring kind from the first day of last year (periods of last year,
 * this year and the next one). Every call answers with the licence refusal; behind it the tests
 * call the services and models the resource uses, as HR.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.user.ApplicationUser;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.Statistics;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserStatisticsBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationKindStatisticsBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.validator.DaysManagementValidator;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.usermanagement.action.StatisticsPersonal;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

public class ManagementResourceTest {

    /**
     * 1 January of the previous year: if today is in year Y, setUp's periods start in Y-1, Y and
     * Y+1, and thisYear is 1 January of Y.
     */
    private final LocalDate lastYear = LocalDate.now().withDayOfYear(1).minusYears(1);
    private final LocalDate thisYear = lastYear.plusYears(1);

    private HostFixture fixture;
    private VacationKindModel kind;
    private ApplicationUser employee;
    private ApplicationUser supervisor;
    private VacationManagementService management;
    private DaysManagementValidator validator;
    private UserVacationInstanceService instances;

    @Before
    public void setUp() throws Exception {
        fixture = new HostFixture();
        fixture.configure();
        kind = fixture.getBean(VacationKindService.class).getAll().get(0);
        employee = fixture.login("employee");
        supervisor = fixture.login("supervisor");
        for (ApplicationUser user : Arrays.asList(employee, supervisor)) {
            // Both users get the kind from lastYear with 20 entitled days per period, and this
            // happens before hr logs in.
            fixture.grant(user, kind, lastYear, 20);
        }
        // hr logs in last, so the services fetched below act as HR.
        fixture.login("hr");
        management = fixture.getBean(VacationManagementService.class);
        validator = fixture.getBean(DaysManagementValidator.class);
        instances = fixture.getBean(UserVacationInstanceService.class);
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void everyCallAnswersWithTheLicenceRefusal() throws Exception {
        ManagementResource resource = fixture.create(ManagementResource.class);
        // Index 0 is last year's period; its id travels in a bean read from JSON, the way the
        // resource receives it.
        UserVacationInstanceBean instance = instanceBean(instance(employee, 0).getId(), 10);
        UserStatisticsBean otherUser = fromJson("{\"userKey\":\"employee\"}", UserStatisticsBean.class);
        // Six calls, covering instances, definitions and both statistics, each return the same
        // refusal, so empty beans are enough for them.
        for (Response response : Arrays.asList(resource.updateVacationDays(instance), resource.addInstance(instance),
                resource.getNextInstanceDates(instance), resource.updateDayLimit(new UserVacationDefinitionBean()),
                resource.getInstancesStatisticsByVacationKind(new VacationKindStatisticsBean()),
                resource.getInstancesStatisticsByUser(otherUser))) {
            assertLicenceRefusal(response);
        }
    }

    @Test
    public void ownStatisticsAreAnsweredWithTheUsersInstances() throws Exception {
        // employee asks for employee's own statistics; unlike the call with another user's key
        // made as HR, this one is answered.
        fixture.login("employee");
        // The dates are sent as epoch milliseconds, the form in which the JSON bean reads them
        // here.
        UserStatisticsBean own = fromJson("{\"userKey\":\"employee\",\"startDate\":" + DateConverter.toDate(lastYear).getTime()
                + ",\"endDate\":" + DateConverter.toDate(thisYear).getTime() + "}", UserStatisticsBean.class);
        Response response = fixture.create(ManagementResource.class).getInstancesStatisticsByUser(own);

        assertEquals(200, response.getStatus());
        // The call fills the bean it was given, so the kind instances and free days are read back
        // from own, not from the response.
        assertEquals(1, own.getVacationKindInstances().size());
        assertFalse(own.getFreeDays().isEmpty());
    }

    @Test
    public void updateInstanceSetsTheEntitledDaysOfOnePeriod() throws Exception {
        UserVacationInstanceModel past = instance(employee, 0);
        validator.validateEntitledDaysNumber(past, 25);
        management.updateRecurringInstance(instanceBean(past.getId(), 25), past);

        // Only the chosen instance changes: employee's period for this year and supervisor's
        // period for last year keep 20.
        assertEquals(Integer.valueOf(25), instance(employee, 0).getEntitledDays());
        assertEquals(Integer.valueOf(20), instance(employee, 1).getEntitledDays());
        assertEquals(Integer.valueOf(20), instance(supervisor, 0).getEntitledDays());
    }

    @Test
    public void updateInstanceRefusesMoreDaysThanThePeriodHas() {
        // A yearly period holds 365 or 366 days, so days + 1 is one more than its length.
        int days = lastYear.lengthOfYear();
        try {
            validator.validateEntitledDaysNumber(instance(employee, 0), days + 1);
            fail();
        } catch (VacmanException e) {
            assertEquals("The entitled days cannot be more than the " + days + " days of the period.", e.getMessage());
        }
    }

    @Test
    public void updateInstanceRefusesFewerDaysThanThatPeriodUsed() throws Exception {
        // Using 5 days of last year's period makes 4 entitled days too few for that period.
        instances.useDays(instance(employee, 0), 5);
        try {
            validator.validateEntitledDaysNumber(instance(employee, 0), 4);
            fail();
        } catch (VacmanException e) {
            assertEquals("The entitled days cannot be fewer than the days already used.", e.getMessage());
        }
        // this year's period has used none of them
        validator.validateEntitledDaysNumber(instance(employee, 1), 4);
    }

    @Test
    public void addRecurringInstanceOpensThePeriodAfterTheLast() throws Exception {
        // Index 2 is the latest of the three granted periods, starting in Y+1, and the new period
        // is opened after it.
        UserVacationInstanceModel last = instance(employee, 2);
        validator.validateEntitledDaysNumberNextPeriod(last, 10);
        // The validator is called first; the user vacation manager then creates the next period
        // with 10 entitled days instead of the 20 of the grant.
        management.getUserVacationManager().createNextPeriodInstanceWithDefinedEntitledDays(last, 10);

        UserVacationInstanceModel added = instance(employee, 3);
        // The new period starts one year after the last one, at thisYear plus 2, and ends the day
        // before thisYear plus 3.
        assertEquals(thisYear.plusYears(2), DateConverter.toLocalDate(added.getPeriodStartDate()));
        assertEquals(thisYear.plusYears(3).minusDays(1), DateConverter.toLocalDate(added.getPeriodEndDate()));
        assertEquals(Integer.valueOf(10), added.getEntitledDays());
        // supervisor's periods are untouched and still number three.
        assertEquals(3, sorted(supervisor).size());
    }

    @Test
    public void nextInstanceDatesComeFromTheKindOfTheInstance() {
        UserVacationInstanceModel current = instance(employee, 1);
        // The period definition is reached from the stored instance, through its definition and
        // kind, rather than from the test's kind field.
        PeriodDefinitionModel definition = instances.getById(current.getId())
                .getUserVacationDefinitionModel().getVacationKindModel().getPeriodDefinition();
        // The day after this year's period ends is 1 January of Y+1, and the definition maps it to
        // the period from that day to 31 December Y+1.
        LocalDate next = DateConverter.toLocalDate(current.getPeriodEndDate()).plusDays(1);
        assertEquals(thisYear.plusYears(1), definition.getPeriodStartDate(next));
        assertEquals(thisYear.plusYears(2).minusDays(1), definition.getPeriodEndDate(next));
    }

    @Test
    public void updateDayLimitStoresItForOneDefinition() throws Exception {
        UserVacationDefinitionService definitions = fixture.getBean(UserVacationDefinitionService.class);
        Integer id = definitions.getByUserKeyAndVacationKind(employee.getKey(), kind.getId()).get(0).getId();
        // Only the id and the last argument, the new limit 12, are given, and the returned
        // definition already holds the new limit.
        assertEquals(Integer.valueOf(12), management.updateDefinition(new UserVacationDefinitionBean(id, null, null, null, 12)).getDayLimit());

        assertEquals(Integer.valueOf(12), definitions.getById(id).getDayLimit());
        assertEquals(Integer.valueOf(20), definitions.getByUserKeyAndVacationKind(supervisor.getKey(), kind.getId()).get(0).getDayLimit());
    }

    @Test
    public void statisticsSplitTheKindIntoPeriodsAndListEachUsersInstances() {
        // The kind is split into the three granted periods, in order of start.
        List<LocalDate> starts = fixture.create(Statistics.class).getValidPeriodsForVacationKind(kind).stream()
                .map(PeriodDates::getStartDate).collect(Collectors.toList());
        assertEquals(Arrays.asList(lastYear, thisYear, thisYear.plusYears(1)), starts);

        // The range from lastYear to one month into this year covers last year's and this year's
        // periods but not next year's, so employee's list holds 2 instances.
        List<VacationKindStatisticsBean> statistics = management.getInstancesBeanList(employee, lastYear, thisYear.plusMonths(1));
        assertEquals(1, statistics.size());
        assertEquals(employee.getKey(), statistics.get(0).getUserInstances().get(0).getUserKey());
        assertEquals(2, statistics.get(0).getUserInstances().get(0).getInstances().size());

        // As employee, the personal statistics page is allowed and the HR statistics page is
        // refused.
        fixture.login("employee");
        assertTrue(fixture.create(StatisticsPersonal.class).hasPermissionsToView());
        assertFalse(fixture.create(Statistics.class).hasPermissionsToView());
    }

    /** The period holding the latest instance date is listed, though it ends after that date. */
    @Test
    public void statisticsListThePeriodHoldingTheLatestDate() {
        LocalDate nextYear = thisYear.plusYears(1);
        // Every instance that starts on nextYear, for both users, gets its end moved to one month
        // after its start, so the latest instance date now lies inside that yearly period instead
        // of at its end.
        for (UserVacationInstanceModel instance : instances.getAll()) {
            if (DateConverter.toLocalDate(instance.getPeriodStartDate()).equals(nextYear)) {
                instances.update(instance.getBuilder().setPeriodEndDate(DateConverter.toDate(nextYear.plusMonths(1))).build());
            }
        }

        // The period starting nextYear is still listed, although the latest date, one month in,
        // comes before the period's own end.
        assertEquals(Arrays.asList(lastYear, thisYear, nextYear), fixture.create(Statistics.class)
                .getValidPeriodsForVacationKind(kind).stream().map(PeriodDates::getStartDate).collect(Collectors.toList()));
    }

    private void assertLicenceRefusal(Response response) {
        assertEquals(403, response.getStatus());
        // The content type is compared as a MediaType object, the form in which the response
        // metadata holds it.
        assertEquals(MediaType.APPLICATION_JSON_TYPE, response.getMetadata().getFirst("Content-Type"));
        assertEquals("The Vacation Manager licence is not valid.",
                ((ErrorContainerBean) response.getEntity()).getErrors().get(403));
    }

    private UserVacationInstanceBean instanceBean(Integer id, int entitledDays) throws Exception {
        return fromJson("{\"id\":" + id + ",\"entitledDays\":" + entitledDays + "}", UserVacationInstanceBean.class);
    }

    /** The bean as the REST call reads it from its JSON. */
    private <T> T fromJson(String json, Class<T> type) throws Exception {
        // The mapper is located for the JSON media type, so the beans' own annotations decide how
        // fields such as the epoch dates are read.
        return new JacksonJaxbJsonProvider().locateMapper(type, MediaType.APPLICATION_JSON_TYPE).readValue(json, type);
    }

    /** The user's instance of the given period: 0 last year, 1 this year, ... */
    private UserVacationInstanceModel instance(ApplicationUser user, int period) {
        // Fails with an index error if the user has fewer periods than the index asks for.
        return sorted(user).get(period);
    }

    private List<UserVacationInstanceModel> sorted(ApplicationUser user) {
        // The window from lastYear to ten years after thisYear covers every period a test creates;
        // sorting by start date makes the index follow period order, whatever order the service
        // returns.
        return instances.getInstances(user, kind, lastYear, thisYear.plusYears(10)).stream()
                .sorted((a, b) -> a.getPeriodStartDate().compareTo(b.getPeriodStartDate()))
                .collect(Collectors.toList());
    }
}
