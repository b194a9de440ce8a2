/*
 * HR's vacation definitions: granting a recurring kind to several users from the first day of last
 * year (two past-or-current periods each), the overview of the users group by kind, and the details
 * pages of recurring and one-time vacations. The actions are called behind the licence check, as
 * HR.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.user.ApplicationUser;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

import standin.host.UserDirectory;

public class VacationDefinitionsTest {

    /**
     * 1 January of the year before the current one: if today is in year Y, this is 1 January of
     * Y-1, so every grant in this class opens periods starting in Y-1, Y and Y+1.
     */
    private final LocalDate lastYear = LocalDate.now().withDayOfYear(1).minusYears(1);

    private HostFixture fixture;
    private VacationKindModel kind;
    private ApplicationUser employee;
    private ApplicationUser supervisor;

    @Before
    public void setUp() throws Exception {
        fixture = new HostFixture();
        fixture.configure();
        // The first kind the configured fixture holds is the recurring kind that every test here
        // grants, and the tests expect it to open yearly periods from 1 January.
        kind = fixture.getBean(VacationKindService.class).getAll().get(0);
        employee = fixture.login("employee");
        supervisor = fixture.login("supervisor");
        // hr logs in last, so the actions created afterwards run as HR; employee and supervisor
        // are logged in first, which gives the tests their user objects.
        fixture.login("hr");
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void addGivesEachUserOneDefinitionWithItsPeriodsUpToToday() throws Exception {
        // Both users are passed in one semicolon-separated string, so a single action call has to
        // create a definition for each of them.
        AddVacationDefinitions action = add("employee;supervisor");

        // After a successful add, the action sends HR back to the overview, filtered by the same
        // kind id.
        assertEquals("VacationManager.ManageVacationDefinitions.jspa?vacationKindId=" + kind.getId(),
                action.getRedirectUrl());
        for (ApplicationUser user : Arrays.asList(employee, supervisor)) {
            List<UserVacationDefinitionModel> definitions = definitions(user);
            assertEquals(1, definitions.size());
            // The limit is the "20" that add sets as text, and it is stored and read back as an
            // Integer.
            assertEquals(Integer.valueOf(20), definitions.get(0).getDayLimit());
            // last year, this year, and the next period that the recurring kind opens in advance
            assertEquals(Arrays.asList(lastYear, lastYear.plusYears(1), lastYear.plusYears(2)), starts(user));
        }
    }

    @Test
    public void addWarnsOfAndSkipsUsersWhoHoldTheKind() throws Exception {
        add("employee");

        // The form is only opened with doDefault and not submitted, which shows the warning HR
        // gets before adding anyone.
        AddVacationDefinitions form = fixture.create(AddVacationDefinitions.class);
        form.setUsersToEdit("employee;supervisor");
        form.setVacationKind(kind.getId().toString());
        assertEquals("success", form.doDefault());
        // Only employee is named, because the earlier add gave the kind to employee alone; the
        // text is matched exactly, including the separator after the last name.
        assertEquals(Collections.singletonList("These users already have this vacation kind and are skipped: employee, "),
                form.getErrorMessages());
        // doDefault fills the day limit with "26", not the 20 the earlier grant used, so the form
        // does not take over an existing holder's limit.
        assertEquals("26", form.getDayLimit());

        // Submitting both users again skips employee and gives supervisor its first definition, so
        // each user ends with exactly one.
        add("employee;supervisor");
        assertEquals(1, definitions(employee).size());
        assertEquals(1, definitions(supervisor).size());
    }

    @Test
    public void overviewShowsTodaysDaysAndOpensTheDetails() throws Exception {
        add("employee;supervisor");
        // The overview is created in a new request, as the host would show it after the add's
        // redirect.
        fixture.newRequest();
        ManageVacationDefinitions action = fixture.create(ManageVacationDefinitions.class);

        // The values are read for today's period: 20 entitled, 0 carried over and 0 used, as
        // nothing is booked after the grant.
        assertEquals(Integer.valueOf(20), action.getEntitledDays(employee, kind));
        assertEquals(Integer.valueOf(0), action.getCarryOverDays(employee, kind));
        assertEquals(Integer.valueOf(0), action.getUsedDays(supervisor, kind));
        action.setVacationKindId(kind.getId().toString());
        action.setUserToAdd(employee.getId().toString());
        // doDetails does not render the page itself; it redirects to the recurring details of the
        // chosen kind, for the user given through setUserToAdd.
        action.doDetails();
        assertEquals("VacationManager.DetailsRecurringVacation!default.jspa?vacationKindId=" + kind.getId()
                + "&userId=" + employee.getId(), action.getRedirectUrl());
    }

    @Test
    public void overviewAddsAUserAndGivesThemADefinition() throws Exception {
        ManageVacationDefinitions action = fixture.create(ManageVacationDefinitions.class);
        // admin holds no definition yet, and doAddUser puts the user into the overview's list
        // before any definition exists.
        action.setUserToAdd("admin");
        assertEquals("success", action.doAddUser());
        assertTrue(action.getUsers().stream().anyMatch(user -> user.getName().equals("admin")));

        // This action takes the kind's issue type id, where the other actions here take the kind
        // id.
        action.setVacationKindId(kind.getIssueTypeId());
        action.setDayLimit(10);
        action.setStartDate(lastYear.toString());
        assertEquals("success", action.doAddUserVacationDefinition());
        ApplicationUser admin = fixture.getBean(UserDirectory.class).getUserByName("admin");
        assertEquals(Integer.valueOf(10), definitions(admin).get(0).getDayLimit());
        // Starting from lastYear gives three periods, the same count as the add path: last year,
        // this year and the one after.
        assertEquals(3, starts(admin).size());
    }

    @Test
    public void recurringDetailsShowThePeriodsAndSaveTheDayLimit() throws Exception {
        add("employee;supervisor");
        DetailsRecurringVacation details = recurringDetails();
        assertEquals("success", details.doDefault());
        assertEquals(Arrays.asList(lastYear, lastYear.plusYears(1), lastYear.plusYears(2)),
                details.getInstanceModels().stream().map(i -> DateConverter.toLocalDate(i.getPeriodStartDate()))
                        .collect(Collectors.toList()));
        // The page offers the period after the last existing one: it starts three years after
        // lastYear and ends the day before the fourth, so with lastYear in Y-1 it runs from 1
        // January to 31 December of Y+2.
        assertEquals(lastYear.plusYears(3), details.getNewStartDate());
        assertEquals(lastYear.plusYears(4).minusDays(1), details.getNewEndDate());

        // The save runs on a new action in a new request, as a separate form post would.
        details = recurringDetails();
        details.setAction("Save");
        details.setDayLimit(15);
        // doValidation runs before doExecute, in the same order as the file's other submissions.
        details.doValidation();
        assertEquals("success", details.doExecute());
        assertEquals(Integer.valueOf(15), definitions(employee).get(0).getDayLimit());
        // Only employee's definition changes, since the details were opened for employee;
        // supervisor keeps the 20 from the grant.
        assertEquals(Integer.valueOf(20), definitions(supervisor).get(0).getDayLimit());
    }

    @Test
    public void recurringDetailsRefuseANegativeDayLimit() throws Exception {
        add("employee");
        DetailsRecurringVacation details = recurringDetails();
        details.setAction("Save");
        details.setDayLimit(-1);
        details.doValidation();
        // The error is stored under the key InvalidDayLimit; the test stops after validation, so
        // nothing is saved.
        assertEquals("The number cannot be negative.", details.getErrors().get("InvalidDayLimit"));
    }

    @Test
    public void oneTimeDetailsShowTheInstancesAndCheckTheEntitledDays() throws Exception {
        // A separate one-time kind is created because the fixture's kind is recurring.
        VacationKindModel oneTime = oneTimeKind();
        AddVacationDefinitions action = fixture.create(AddVacationDefinitions.class);
        action.setUsersToEdit("employee;supervisor");
        action.setVacationKind(oneTime.getId().toString());
        action.setStartDate(lastYear.toString());
        // The period runs from lastYear through lastYear plus 9 days, both ends counted, so it
        // holds 10 days; that is the 10 the error message below names.
        action.setValidThrough(lastYear.plusDays(9).toString());
        action.setDayLimit("5");
        action.setAction("Add");
        action.doValidation();
        // The result of this add is not checked; the instance assertions below fail if it did not
        // take effect.
        action.doExecute();

        DetailsRecurringVacation recurring = fixture.create(DetailsRecurringVacation.class);
        recurring.setVacationKindId(oneTime.getId().toString());
        recurring.setUserId(employee.getId());
        assertEquals("success", recurring.doDefault());
        // The recurring details page also opens for a one-time kind, but it offers no next period,
        // so its new start date is null.
        assertNull(recurring.getNewStartDate());

        DetailsOneTimeVacation details = fixture.create(DetailsOneTimeVacation.class);
        details.setVacationKindId(oneTime.getId().toString());
        details.setUserId(employee.getId());
        assertEquals("success", details.doDefault());
        // A one-time definition has a single instance, which ends on the validThrough day and is
        // entitled to the 5 days given.
        assertEquals(1, details.getInstanceModels().size());
        UserVacationInstanceModel instance = details.getInstanceModels().get(0);
        assertEquals(lastYear.plusDays(9), DateConverter.toLocalDate(instance.getPeriodEndDate()));
        assertEquals(Integer.valueOf(5), instance.getEntitledDays());

        details.setAction("Save");
        details.setInstanceId(instance.getId());
        // 11 is more than the 10 days of the period, so validation adds a general error message
        // rather than a field error.
        details.setEntitledDays(11);
        details.doValidation();
        assertEquals(Collections.singletonList("The entitled days cannot be more than the 10 days of the period."),
                details.getErrorMessages());
    }

    /** HR grants the fixture's recurring kind, from the first day of last year, 20 days. */
    private AddVacationDefinitions add(String users) throws Exception {
        // Each grant runs in its own request, as a form post would.
        fixture.newRequest();
        AddVacationDefinitions action = fixture.create(AddVacationDefinitions.class);
        action.setUsersToEdit(users);
        action.setVacationKind(kind.getId().toString());
        action.setStartDate(lastYear.toString());
        action.setDayLimit("20");
        action.setAction("Add");
        action.doValidation();
        // Validation errors fail the test here, at the grant, rather than later when a definition
        // turns out to be missing.
        assertTrue(action.getErrors().isEmpty());
        action.doExecute();
        return action;
    }

    private DetailsRecurringVacation recurringDetails() {
        fixture.newRequest();
        DetailsRecurringVacation details = fixture.create(DetailsRecurringVacation.class);
        details.setVacationKindId(kind.getId().toString());
        details.setUserId(employee.getId());
        return details;
    }

    private VacationKindModel oneTimeKind() {
        InitVacationKindModel init = new InitVacationKindModel();
        init.setIssueTypeName("Training");
        init.setIssueTypeDescription("");
        init.setKindType("ONE_TIME");
        init.setCarryOver("false");
        init.setValidThrough("true");
        init.setHasDayLimit("true");
        init.setDefaultDayLimit("5");
        return fixture.getBean(VacationKindService.class).createAndAddToScreen(init);
    }

    private List<UserVacationDefinitionModel> definitions(ApplicationUser user) {
        // Only definitions of the fixture's recurring kind are returned, so this helper never sees
        // the one-time kind.
        return fixture.getBean(UserVacationDefinitionService.class).getByUserKeyAndVacationKind(user.getKey(), kind.getId());
    }

    private List<LocalDate> starts(ApplicationUser user) {
        // Reads the user's first definition, so a user without one fails with an index error; the
        // start dates are sorted so the assertions don't depend on the order the service returns.
        return fixture.getBean(UserVacationInstanceService.class).getInstances(definitions(user).get(0).getId()).stream()
                .map(instance -> DateConverter.toLocalDate(instance.getPeriodStartDate())).sorted()
                .collect(Collectors.toList());
    }
}
