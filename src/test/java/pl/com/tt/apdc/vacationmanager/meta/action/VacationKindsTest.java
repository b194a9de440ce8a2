/*
 * The admin's vacation kinds on a configured plugin: the list, adding a recurring and a one-time
 * kind with their issue types, refusing an empty or taken name, and deleting a kind with its
 * definitions. The actions are called behind the licence check, as admin.
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;

import standin.host.UserDirectory;

public class VacationKindsTest {

    /**
     * Rebuilt and configured before each test and closed after it, so kinds added or deleted in
     * one test never reach another; a configured fixture holds one kind, named
     * HostFixture.ISSUE_TYPE_NAME.
     */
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
    public void addsARecurringAndAOneTimeKindToTheProjectAndListsThem() throws Exception {
        // The type is sent in lower case yet saved as RECURRING, and both boxes are ticked, though
        // only carry-over is expected to stick for a recurring kind.
        AddVacationKind recurring = form("Parental leave", "recurring");
        recurring.setPeriodValue("6");
        recurring.setPeriodStartDate("2024-01-01");
        recurring.setCarryOver("true");
        recurring.setValidThrough("true");
        recurring.setHasDayLimit("false");
        recurring.setDefaultDayLimit("10");
        // The form's errors serve as the failure message, so a refused form shows why it was
        // refused.
        assertTrue(recurring.getErrors().toString(), add(recurring));

        // For a one-time kind the checks below keep valid-through and drop carry-over, the reverse
        // of the recurring kind.
        AddVacationKind oneTime = form("Training", "ONE_TIME");
        oneTime.setCarryOver("true");
        oneTime.setValidThrough("true");
        oneTime.setHasDayLimit(null); // an unticked box sends nothing
        // With no day-limit flag this limit of 5 is not kept: the saved default limit is expected
        // to be null.
        oneTime.setDefaultDayLimit("5");
        assertTrue(oneTime.getErrors().toString(), add(oneTime));

        VacationKindModel parental = kind("Parental leave");
        assertEquals(VacationKindType.RECURRING, parental.getVacationKindType());
        assertTrue(parental.isCarryOver());
        assertFalse(parental.isValidThrough());
        // Though the form sent "false" for the day limit, the saved kind is expected to have one,
        // with the default of 10.
        assertTrue(parental.isHasDayLimit());
        assertEquals(Integer.valueOf(10), parental.getDefaultDayLimit());
        assertEquals(Integer.valueOf(6), parental.getPeriodDefinition().getValue());
        assertEquals(LocalDate.of(2024, 1, 1), parental.getPeriodDefinition().getStartDate());

        VacationKindModel training = kind("Training");
        assertEquals(VacationKindType.ONE_TIME, training.getVacationKindType());
        assertFalse(training.isCarryOver());
        assertTrue(training.isValidThrough());
        assertNull(training.getDefaultDayLimit());
        assertNull(training.getPeriodDefinition());

        ManageVacationKinds list = fixture.create(ManageVacationKinds.class);
        assertEquals("success", list.doDefault());
        // Three kinds: the fixture's own plus the two added above.
        assertEquals(3, list.getVacationKinds().size());
        // No definitions were granted for Training, so it has none.
        assertFalse(list.hasDefinitions(training));
        assertTrue(list.getConfigurationErrors().toString(), list.getConfigurationErrors().isEmpty());
    }

    @Test
    public void anEmptyOrTakenNameIsRefused() throws Exception {
        // A name of a single blank is refused as an empty name.
        AddVacationKind empty = form(" ", "ONE_TIME");
        assertFalse(add(empty));
        assertEquals("Enter a name.", empty.getErrors().get("issueTypeName"));

        // The existing issue type's name in upper case still clashes, so the name check ignores
        // case.
        AddVacationKind taken = form(HostFixture.ISSUE_TYPE_NAME.toUpperCase(), "ONE_TIME");
        assertFalse(add(taken));
        assertEquals("An issue type of this name already exists.", taken.getErrors().get("issueTypeName"));
        // Neither refused form reached doExecute, so only the fixture's kind remains.
        assertEquals(1, fixture.getBean(VacationKindService.class).getAll().size());
    }

    @Test
    public void deleteRemovesTheKindWithItsDefinitionsAndTakesItsIssueTypeOutOfTheProject() throws Exception {
        VacationKindModel kind = kind(HostFixture.ISSUE_TYPE_NAME);
        // A 20-day definition from the first of this year gives the kind a definition to be
        // deleted along with it.
        fixture.grant(fixture.getBean(UserDirectory.class).getUserByName("employee"), kind,
                LocalDate.now().withDayOfYear(1), 20);
        assertTrue(fixture.create(ManageVacationKinds.class).hasDefinitions(kind));

        DeleteVacationKind action = fixture.create(DeleteVacationKind.class);
        action.setVacationKindId(kind.getId());
        action.doExecute();

        // Unlike adding, the delete redirect carries no /secure/ prefix.
        assertEquals("VacationManager.ManageVacationKinds.jspa", action.getRedirectUrl());
        assertTrue(fixture.getBean(VacationKindService.class).getAll().isEmpty());
        assertTrue(fixture.getBean(UserVacationDefinitionService.class).getAll().isEmpty());
        assertTrue(fixture.getBean(UserVacationInstanceService.class).getAll().isEmpty());
        // The issue type itself survives the deletion; only its place among the project's issue
        // types is taken away.
        IssueType issueType = fixture.getBean(IssueTypeManager.class).getIssueType(kind.getIssueTypeId());
        assertNotNull(issueType);
        assertFalse(fixture.getBean(ConfigurationService.class).getConfiguration().getProject().getIssueTypes()
                .stream().map(IssueType::getId).collect(Collectors.toList()).contains(issueType.getId()));
    }

    /**
     * Starts a fresh action with every field filled: no carry-over, no valid-through, a day limit
     * with an empty default and an empty description; each test overwrites what it needs.
     */
    private AddVacationKind form(String name, String kindType) {
        AddVacationKind action = fixture.create(AddVacationKind.class);
        action.setAction("next");
        action.setIssueTypeName(name);
        action.setIssueTypeDescription("");
        action.setKindType(kindType);
        action.setCarryOver("false");
        action.setValidThrough("false");
        action.setHasDayLimit("true");
        action.setDefaultDayLimit("");
        return action;
    }

    /** Validates and, when valid, saves the form; true when it was saved. */
    private boolean add(AddVacationKind action) throws Exception {
        // doExecute runs only when validation leaves no errors, and a saved form must redirect to
        // the kinds list under /secure/.
        action.doValidation();
        if (!action.getErrors().isEmpty()) {
            return false;
        }
        action.doExecute();
        assertEquals("/secure/VacationManager.ManageVacationKinds.jspa", action.getRedirectUrl());
        return true;
    }

    private VacationKindModel kind(String name) {
        // Matches the name exactly; get() throws NoSuchElementException when no kind has it.
        return fixture.getBean(VacationKindService.class).getAll().stream().filter(kind -> kind.getName().equals(name))
                .findFirst().get();
    }
}
