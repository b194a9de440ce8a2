/*
 * The request workflow's condition, validators and post-functions, each run directly on a request
 * of the configured project (start and end date in one working week of this year, the supervisor
 * picker and the used-days field set), as the host runs them on a transition. The validators that
 * check the licence answer with its refusal; behind them the tests call the services they call.
 */
package pl.com.tt.apdc.vacationmanager.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParametersImpl;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workflow.condition.MultiuserContition;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostSummaryFieldSetter;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostUserpickerSet;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostVacationAutoSupervisiorSend;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostVacationDaysCalculate;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostVacationDaysRestore;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostVacationDaysSubtract;
import pl.com.tt.apdc.vacationmanager.workflow.postfunction.PostVacationIssueDelete;
import pl.com.tt.apdc.vacationmanager.workflow.validator.CommentValidator;
import pl.com.tt.apdc.vacationmanager.workflow.validator.ReporterValidator;
import pl.com.tt.apdc.vacationmanager.workflow.validator.SupervisorValidator;
import pl.com.tt.apdc.vacationmanager.workflow.validator.VacationDaysValidator;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

import standin.host.HostIssue;
import standin.host.HostWorkflowManager;
import standin.host.IssueStore;

/**
 * Runs each of the request workflow's modules directly, the way the host runs them on a
 * transition, and checks the request issue or the plugin services afterwards. setUp builds a fresh
 * HostFixture, configures the project, grants the employee 26 days and files a five-day request,
 * then puts that issue under "issue" in transientVars. Each test creates a module through
 * fixture.create, so the fixture supplies the module's dependencies, and calls it with
 * transientVars and its own args. runPostFunctions reads a post-function list from the imported
 * workflow, and assertRefused expects the licence refusal. tearDown closes the fixture after every
 * test.
 */
public class WorkflowModulesTest {

    /**
     * assertRefused compares this exact text, so changing the validators' licence message breaks
     * every test that calls assertRefused.
     */
    private static final String LICENCE_REFUSAL = "Vacation Manager plugin license is invalid";

    /**
     * Created in setUp and closed in tearDown, so no users, issues or stored configuration carry
     * over from one test to the next.
     */
    private HostFixture fixture;
    /**
     * Gives the project id, the default holiday scheme and the plugin's custom fields, which
     * field() looks up here.
     */
    private ConfigurationModel config;
    /**
     * The first kind returned by getAll(); its issue type selects the workflow and its statuses,
     * and setUp fails if no kind is configured.
     */
    private VacationKindModel kind;
    private ApplicationUser employee;
    private ApplicationUser supervisor;
    /**
     * Modules change this same object, so tests assert on it directly without reloading it from
     * the store.
     */
    private HostIssue issue;
    /**
     * The per-transition variables a module receives; setUp puts the issue here, and the comment
     * test adds "comment".
     */
    private Map<String, Object> transientVars;
    /** A working week (Monday to Friday) of this year. */
    private final LocalDate start = LocalDate.now().withMonth(3).withDayOfMonth(1)
            .with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
    /**
     * Four days after the Monday, so the Friday of the same week; the tests expect five working
     * days, which matches the 5.0 given to request and checked by
     * calculateStoresWorkingDaysInUsedDaysField.
     */
    private final LocalDate end = start.plusDays(4);

    @Before
    public void setUp() throws Exception {
        fixture = new HostFixture();
        config = fixture.configure();
        kind = fixture.getBean(VacationKindService.class).getAll().get(0);
        employee = fixture.login("employee");
        supervisor = fixture.login("supervisor");
        // Grants 26 days from January 1 of the current year, which is enough to cover the five-day
        // request.
        fixture.grant(employee, kind, LocalDate.now().withDayOfYear(1), 26);

        issue = fixture.request(employee, kind, start, end, 5.0);
        transientVars = new HashMap<>();
        transientVars.put("issue", issue);
        // The supervisor was the last user logged in, so this makes the employee, the reporter,
        // the current user before each test starts.
        fixture.login("employee");
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void conditionLetsReporterSupervisorAndConfiguredGroupThrough() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("reporter", "true");
        args.put("supervisor", "true");
        // The group is passed in its bracketed list form, as the condition receives it from the
        // workflow args.
        args.put("group", "[HR]");
        MultiuserContition condition = fixture.create(MultiuserContition.class);

        // The employee passes as reporter and the supervisor as the picked supervisor; "hr" is
        // expected to pass through the configured group. The admin fits none of these three and
        // must be refused.
        for (String user : new String[] {"employee", "supervisor", "hr"}) {
            fixture.login(user);
            assertTrue(user, condition.passesCondition(transientVars, args, null));
        }
        fixture.login("admin");
        assertFalse(condition.passesCondition(transientVars, args, null));
    }

    @Test
    public void commentValidatorRefusesTransitionWithoutComment() throws Exception {
        Validator validator = fixture.create(CommentValidator.class);
        try {
            validator.validate(transientVars, Collections.emptyMap(), null);
            fail("a transition without a comment passed");
        } catch (InvalidInputException e) {
            assertEquals("Please add a comment.", e.getMessage());
        }
        // Once a comment is present, the same call must return normally; any exception it throws
        // fails the test.
        transientVars.put("comment", "Not this week.");
        validator.validate(transientVars, Collections.emptyMap(), null);
    }

    @Test
    public void reporterValidatorAnswersWithLicenceRefusal() {
        assertRefused(fixture.create(ReporterValidator.class));
    }

    /** The licence check comes first, so its refusal is the answer here too. */
    @Test
    public void supervisorValidatorRefusesReporterAsOwnSupervisor() {
        issue.setCustomFieldValue(field(VmField.SUPERVISOR), employee);
        assertRefused(fixture.create(SupervisorValidator.class));
    }

    @Test
    public void vacationDaysValidatorAnswersWithLicenceRefusalAndThePeriodFits() {
        assertRefused(fixture.create(VacationDaysValidator.class));
        // This is the period check behind the validator, called directly; null is the expected
        // answer for five days against the 26 granted.
        assertNull(fixture.getBean(UserVacationService.class).validateVacationPeriod(employee, kind, issue, start, end));
    }

    @Test
    public void calculateStoresWorkingDaysInUsedDaysField() throws Exception {
        // Clearing the field first proves that the post-function wrote the value, rather than
        // leaving the 5.0 set in setUp.
        issue.setCustomFieldValue(field(VmField.USED_VACATION_DAYS), null);
        fixture.create(PostVacationDaysCalculate.class).execute(transientVars, Collections.emptyMap(), null);
        // assertEquals compares objects here, so the stored value must be a Double; an Integer 5
        // would fail.
        assertEquals(5.0, issue.getCustomFieldValue(field(VmField.USED_VACATION_DAYS)));
    }

    @Test
    public void summarySetterGeneratesSummary() throws Exception {
        ConfigurationBean bean = new ConfigurationBean(config);
        // The expected text shows how each placeholder is filled: display names for the people,
        // the dates in LocalDate's ISO form, and the day count without a decimal part ("5", not
        // "5.0").
        bean.setAutomaticSummaryText("${reporter} to ${supervisor}: ${startDate} - ${endDate}, ${vacationDays} days");
        // The template is stored through the service so that the post-function reads the new text
        // from the configuration.
        fixture.getBean(ConfigurationManagerService.class).put(bean);

        fixture.create(PostSummaryFieldSetter.class).execute(transientVars, Collections.emptyMap(), null);
        assertEquals(employee.getDisplayName() + " to " + supervisor.getDisplayName() + ": " + start + " - " + end
                + ", 5 days", issue.getSummary());
    }

    @Test
    public void approvalBooksDaysAndCancelGivesThemBack() throws Exception {
        UserVacationInstanceService instances = fixture.getBean(UserVacationInstanceService.class);

        fixture.create(PostVacationDaysSubtract.class).execute(transientVars, Collections.emptyMap(), null);
        assertEquals(Integer.valueOf(5), instances.getForIssue(issue).getUsedDays());

        // The id is kept so that after the restore the same instance is read back by id rather
        // than looked up through the issue.
        Integer instanceId = instances.getForIssue(issue).getId();
        fixture.create(PostVacationDaysRestore.class).execute(transientVars, Collections.emptyMap(), null);
        assertEquals(Integer.valueOf(0), instances.getById(instanceId).getUsedDays());
    }

    /** A holiday added after the request was sent: approval books 4 days and the cancel gives back those 4. */
    @Test
    public void approvalRecountsDaysSoCancelGivesBackWhatWasBooked() throws Exception {
        HolidayDataBean holiday = new HolidayDataBean();
        // Two days after the Monday is the Wednesday, so the week now has 4 working days while the
        // request still carries 5.
        holiday.setDate(DateConverter.toDate(start.plusDays(2)));
        holiday.setDescription("Office move");
        holiday.setHolidaySchemeId(config.getDefaultHolidaySchemeId());
        fixture.getBean(HolidayDataManagerService.class).put(
                new HolidayDataModel.HolidayDataModelBuilder(holiday, fixture.getBean(HolidaySchemeService.class)).build());
        UserVacationInstanceService instances = fixture.getBean(UserVacationInstanceService.class);

        // Runs the post-functions the workflow lists for step 2, action 41. A booking of 4 shows
        // they recount the days instead of copying the request's 5.
        runPostFunctions(2, 41);
        Integer instanceId = instances.getForIssue(issue).getId();
        assertEquals(Integer.valueOf(4), instances.getById(instanceId).getUsedDays());
        // The step 3, action 81 list must give back exactly the 4 booked: 4 - 4 = 0, whereas
        // returning the request's 5 would leave -1.
        runPostFunctions(3, 81);
        assertEquals(Integer.valueOf(0), instances.getById(instanceId).getUsedDays());
    }

    @Test
    public void userpickerSetCopiesSupervisorPickerToAssignee() throws Exception {
        Map<String, Object> args = new HashMap<>();
        // The source is named by the custom field's id, and the target by the system field name
        // "assignee".
        args.put("src-field", field(VmField.SUPERVISOR).getId());
        args.put("dest-field", "assignee");
        fixture.create(PostUserpickerSet.class).execute(transientVars, args, null);
        assertEquals(supervisor, issue.getAssignee());
    }

    /** The reporter may send the request on, but transition 31's validators answer with the licence refusal. */
    @Test
    public void autoSupervisorSendLeavesRequestOpenOnLicenceRefusal() throws Exception {
        assertTrue(fixture.getBean(IssueService.class)
                .validateTransition(employee, issue.getId(), 31, new IssueInputParametersImpl()).isValid());
        fixture.create(PostVacationAutoSupervisiorSend.class).execute(transientVars, Collections.emptyMap(), null);
        // The request must still be in the kind's status 1, the state the fixture gives a new
        // request.
        assertEquals(fixture.status(kind, 1), issue.getStatus());
    }

    @Test
    public void issueDeleteRemovesRequestAfterTransition() throws Exception {
        // Puts the issue in the kind's status 7 before the post-function runs.
        issue.setStatus(fixture.status(kind, 7));
        fixture.create(PostVacationIssueDelete.class).execute(transientVars, Collections.emptyMap(), null);
        IssueStore issueStore = fixture.getBean(IssueStore.class);
        // The removal can finish after execute returns, so this polls up to 40 times, 100 ms
        // apart, for about 4 seconds, and stops as soon as the issue is gone.
        for (int i = 0; i < 40 && issueStore.getIssueObject(issue.getId()) != null; i++) {
            Thread.sleep(100);
        }
        assertNull(issueStore.getIssueObject(issue.getId()));
    }

    /** Runs the post-functions of the step's action as the imported workflow lists them. */
    private void runPostFunctions(int stepId, int actionId) throws Exception {
        // The workflow is found by project and issue type; the post-functions run in the order the
        // action's unconditional result lists them.
        for (Object o : fixture.getBean(HostWorkflowManager.class).getWorkflow(config.getProjectId(), kind.getIssueTypeId())
                .getStep(stepId).getAction(actionId).getUnconditionalResult().getPostFunctions()) {
            // Each descriptor's args name the module class under "class.name", and the same args
            // map is handed to that module; an unknown class name fails the test with
            // ClassNotFoundException.
            Map<?, ?> args = ((FunctionDescriptor) o).getArgs();
            ((FunctionProvider) fixture.create(Class.forName((String) args.get("class.name"))))
                    .execute(transientVars, args, null);
        }
    }

    /**
     * Passes only if validate throws InvalidInputException carrying exactly the licence message.
     * Any other WorkflowException fails with its own message, and a normal return fails too. The
     * catches must stay in this order, since InvalidInputException is a subclass of
     * WorkflowException.
     */
    private void assertRefused(Validator validator) {
        try {
            validator.validate(transientVars, Collections.emptyMap(), null);
            fail("the validator let the request through");
        } catch (InvalidInputException e) {
            assertEquals(LICENCE_REFUSAL, e.getMessage());
        } catch (WorkflowException e) {
            fail(e.getMessage());
        }
    }

    /**
     * Resolves a plugin field through the configuration, so tests never depend on the fields'
     * generated ids.
     */
    private CustomField field(VmField field) {
        return config.getField(field);
    }
}
