/*
 * The admin's configuration pages on a configured plugin: the settings page with its save and
 * "clear all data" commands, the plugin groups and the field mapping. The actions are called
 * behind the licence check, as admin.
 */
package pl.com.tt.apdc.vacationmanager.configuration.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.velocity.VelocityContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.status.JobDetails;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;

import standin.host.ActionServlet;
import standin.host.HostIssueSecurityManager;
import standin.host.HostPermissionSchemeManager;
import standin.host.Launcher;
import standin.host.UserDirectory;

import webwork.util.BeanUtil;

/**
 * Each test gets a fresh in-memory host, so rows written by one test never reach another.
 */
public class ConfigurationPagesTest {

    private HostFixture fixture;
    /**
     * The configuration as the wizard stored it before the test acted. Tests use it as the
     * "before" state, for example the field ids that the mapping test swaps.
     */
    private ConfigurationModel configured;

    /**
     * configure() leaves admin logged in, which is why the actions below run as admin without a
     * login of their own.
     */
    @Before
    public void setUp() throws Exception {
        fixture = new HostFixture();
        configured = fixture.configure();
    }

    /**
     * close() logs out, resets the webwork ActionContext and shuts the host down, so the next test
     * starts from a new database.
     */
    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void saveStoresTheSettingsAndReschedulesTheDailyJob() throws Exception {
        // Every setting on the page is given a value different from the wizard's defaults, so each
        // assertion below shows the save took effect.
        ConfigureVacationManagerAction action = fixture.create(ConfigureVacationManagerAction.class);
        action.setAction("Save");
        action.setAutoSummary(false);
        action.setAutoSummaryText("${reporter}: ${startDate}");
        action.setHrManageUsers(false);
        action.setHrManageSupervisors(false);
        action.setJobTime(3);
        action.setShowUserPickerWarning(false);
        assertEquals("success", action.doExecute());

        ConfigurationModel config = configuration();
        assertEquals(false, config.getAutomaticSummary());
        assertEquals("${reporter}: ${startDate}", config.getAutomaticSummaryText());
        assertEquals(false, config.getCanHrManageUsers());
        assertEquals(false, config.getCanHrManageSupervisors());
        assertEquals(Integer.valueOf(3), config.getJobTime());
        assertEquals(false, config.getShowUserPickerWarning());
        // Exactly one job under this runner key means the save replaced the daily job rather than
        // adding a second one.
        List<JobDetails> jobs = fixture.getBean(SchedulerService.class)
                .getJobsByJobRunnerKey(JobRunnerKey.of("Vacation Manager Plugin"));
        assertEquals(1, jobs.size());
        // The next run is read in local time. Hour 3 and minute 0 match jobTime 3, and being under
        // a day away means it is the next 3:00, not a later one.
        LocalDateTime next = LocalDateTime.ofInstant(jobs.get(0).getNextRunTime().toInstant(), ZoneId.systemDefault());
        assertEquals(3, next.getHour());
        assertEquals(0, next.getMinute());
        assertTrue(next.isBefore(LocalDateTime.now().plusDays(1)));

        // The action still exposes the groups and the seven mapped fields after saving, and
        // reports no configuration errors.
        assertEquals(HostFixture.GROUP_HR, action.getUserGroups().get(VmGroup.HR).getName());
        assertEquals(7, action.getCustomFields().values().stream().filter(field -> field != null).count());
        assertTrue(action.getConfigurationErrors().isEmpty());
    }

    /** Webwork answers input for a job hour that is not a number; the page shows the field's error. */
    @Test
    public void aJobHourThatIsNotANumberShowsTheSettingsPageWithItsError() throws Exception {
        ConfigureVacationManagerAction action = fixture.create(ConfigureVacationManagerAction.class);
        // Webwork cannot turn "soon" into the integer jobTime, so it records the failure on the
        // action instead of throwing, and invalidInput() reports it.
        BeanUtil.setProperties(Collections.singletonMap("jobTime", new String[] {"soon"}), action);
        assertTrue(action.invalidInput());

        // The template is the one the descriptor maps to the action's "input" view. It is loaded
        // without its first character as the velocity engine's template name and rendered with the
        // action and the i18n helper.
        String view = fixture.host.getDescriptor().getAction("VacationManager.ConfigureVacationManager").views.get("input");
        VelocityContext context = new VelocityContext();
        context.put("action", action);
        context.put("i18n", fixture.getBean(I18nHelper.class));
        StringWriter page = new StringWriter();
        ActionServlet.velocityEngine().getTemplate(view.substring(1), "UTF-8").merge(context, page);
        // The page must contain the very error text the action holds for jobTime; the page is
        // passed as the failure message to make a mismatch readable.
        assertTrue(page.toString(), page.toString().contains("<p>jobTime: " + action.getErrors().get("jobTime") + "</p>"));
    }

    @Test
    public void settingsBeforeSetupRedirectToTheWizard() throws Exception {
        // A second host that never runs the wizard, closed by try-with-resources. The settings
        // action there only redirects to the wizard's first page.
        try (HostFixture fresh = new HostFixture()) {
            fresh.login("admin");
            ConfigureVacationManagerAction action = fresh.create(ConfigureVacationManagerAction.class);
            action.doExecute();
            assertEquals("VacationManager.InitProject!default.jspa", action.getRedirectUrl());
        }
    }

    @Test
    public void clearRemovesEveryPluginRowAndKeepsTheProject() throws Exception {
        // Fills several plugin tables before the clear: a definition with its instances through
        // grant, the employee's plugin user, and a holiday in the default scheme.
        VacationKindModel kind = fixture.getBean(VacationKindService.class).getAll().get(0);
        fixture.grant(user("employee"), kind, LocalDate.now().withDayOfYear(1), 20);
        // The result is not used; the call stands before the clear so that any row it stores is
        // covered by the emptiness check below.
        fixture.getBean(VacmanUserService.class).getByUser(user("employee"));
        HolidayDataBean holiday = new HolidayDataBean();
        holiday.setDate(new Date());
        holiday.setDescription("Holiday");
        holiday.setYearly(false);
        holiday.setHolidaySchemeId(configured.getDefaultHolidaySchemeId());
        fixture.getBean(HolidayDataDAO.class).create(holiday);

        ConfigureVacationManagerAction action = fixture.create(ConfigureVacationManagerAction.class);
        action.doClearConfiguration();

        // After clearing, the action sends the admin to the marketplace page rather than back to
        // the settings.
        assertEquals("/plugins/servlet/upm/marketplace/featured", action.getRedirectUrl());
        // Each entity class the descriptor declares must have zero rows. The class name is the
        // failure message, so a leftover table is named.
        for (String entity : fixture.host.getDescriptor().getEntityClasses()) {
            assertEquals(entity, 0, rows(entity));
        }
        // The configuration reads as not done, yet the project the wizard created still exists:
        // the clear removes plugin rows, not the project.
        assertFalse(configuration().isDone());
        assertNotNull(fixture.getBean(ProjectManager.class)
                .getProjectByCurrentKey(HostFixture.PROJECT_KEY));
    }

    @Test
    public void groupsAreStoredAndTheProjectsSchemesRebuiltForThem() throws Exception {
        // The project's scheme ids are recorded before the save, so the checks below can see the
        // project now uses other schemes.
        Project project = configured.getProject();
        Long oldSecurityScheme = fixture.getBean(HostIssueSecurityManager.class).getSchemeIdFor(project);
        Long oldPermissionScheme = fixture.getBean(HostPermissionSchemeManager.class).getSchemeForProject(project).getId();

        ConfigureGroups action = groups("jira-users", HostFixture.GROUP_SUPERVISORS, HostFixture.GROUP_HR);
        // Validation runs before execute, as the host would run it. Here it must pass, since
        // "jira-users" exists.
        action.doValidation();
        assertTrue(action.getErrors().isEmpty());
        action.doExecute();

        assertEquals("VacationManager.ConfigureVacationManager.jspa", action.getRedirectUrl());
        assertEquals("jira-users", configuration().getGroupName(VmGroup.USERS));
        assertEquals(HostFixture.GROUP_HR, configuration().getGroupName(VmGroup.HR));
        assertNotEquals(oldSecurityScheme, fixture.getBean(HostIssueSecurityManager.class).getSchemeIdFor(project));
        HostPermissionSchemeManager.StoredPermissionScheme permissions =
                fixture.getBean(HostPermissionSchemeManager.class).getSchemeForProject(project);
        assertNotEquals(oldPermissionScheme, permissions.getId());
        // The grants are compared as text: the rebuilt permission scheme must mention the new
        // users group.
        assertTrue(permissions.getGrants().toString(), permissions.getGrants().toString().contains("jira-users"));
    }

    @Test
    public void anUnknownGroupIsRefused() throws Exception {
        // Only the users group name is unknown, so exactly one error is expected, under the users
        // field's validator key.
        ConfigureGroups action = groups("no-such-group", HostFixture.GROUP_SUPERVISORS, HostFixture.GROUP_HR);
        action.doValidation();
        assertEquals(1, action.getErrors().size());
        assertEquals("There is no group of this name.", action.getErrors().get("groupUsersValidator"));
    }

    @Test
    public void groupsAreSavedWhenNoSupervisorFieldIsMapped() throws Exception {
        // Saving the mapping with no ids set clears the stored field mapping, the supervisor field
        // included; the group save below must still work without it.
        MapFieldsAction mapping = fixture.create(MapFieldsAction.class);
        mapping.setAction("Save");
        mapping.doExecute();

        // The supervisors group becomes "jira-users", and the users and HR groups keep their
        // configured names.
        ConfigureGroups action = groups(HostFixture.GROUP_USERS, "jira-users", HostFixture.GROUP_HR);
        action.doExecute();
        assertEquals("VacationManager.ConfigureVacationManager.jspa", action.getRedirectUrl());
        assertEquals("jira-users", configuration().getGroupName(VmGroup.SUPERVISORS));
    }

    @Test
    public void fieldMappingReplacesTheSevenFieldsAndOffersFieldsOfTheRightType() throws Exception {
        // Swaps the start and end date fields and the supervisor and coverer fields, and leaves
        // the comment field unset.
        MapFieldsAction action = fixture.create(MapFieldsAction.class);
        Long startDate = configured.getFieldId(VmField.START_DATE);
        Long endDate = configured.getFieldId(VmField.END_DATE);
        action.setAction("Save");
        action.setCfChartId(configured.getFieldId(VmField.CHART));
        action.setCfStartDateId(endDate);
        action.setCfEndDateId(startDate);
        action.setCfSupervisorId(configured.getFieldId(VmField.COVERER));
        action.setCfCoveragePersonId(configured.getFieldId(VmField.SUPERVISOR));
        action.setCfUsedVacationDaysId(configured.getFieldId(VmField.USED_VACATION_DAYS));
        action.doExecute();

        assertEquals("VacationManager.ConfigureVacationManager.jspa", action.getRedirectUrl());
        // The getters return the ids the save was given, not the ones stored before.
        assertEquals(endDate, action.getCfStartDateId());
        assertEquals(startDate, action.getCfEndDateId());
        assertEquals(configured.getFieldId(VmField.COVERER), configuration().getFieldId(VmField.SUPERVISOR));
        // A field the save was not given is stored as null rather than keeping the old mapping.
        assertNull(configuration().getFieldId(VmField.COMMENT));
        // ids() sorts, so the expectation relies on the wizard's start-date field having the
        // smaller id, and below on the supervisor field's id being smaller than the coverer's.
        assertEquals(Arrays.asList(startDate, endDate), ids(action.getDatePickerCustomFields()));
        assertEquals(Arrays.asList(configured.getFieldId(VmField.SUPERVISOR), configured.getFieldId(VmField.COVERER)),
                ids(action.getUserPickerCustomFields()));
    }

    /**
     * Builds a ConfigureGroups set to "Save" with the three group names; the caller decides
     * whether to validate and execute it.
     */
    private ConfigureGroups groups(String users, String supervisors, String hr) {
        ConfigureGroups action = fixture.create(ConfigureGroups.class);
        action.setAction("Save");
        action.setGroupUsers(users);
        action.setGroupSupervisors(supervisors);
        action.setGroupHr(hr);
        return action;
    }

    private ConfigurationModel configuration() {
        return fixture.getBean(ConfigurationService.class).getConfiguration();
    }

    private ApplicationUser user(String name) {
        return fixture.getBean(UserDirectory.class).getUserByName(name);
    }

    /**
     * Sorting the ids makes the comparison independent of the order in which the action lists its
     * fields.
     */
    private static List<Long> ids(List<CustomField> fields) {
        return fields.stream().map(CustomField::getIdAsLong).sorted().collect(Collectors.toList());
    }

    /**
     * A raw Class is used because the entity name is known only as a string at run time.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private int rows(String entity) throws ClassNotFoundException {
        // The entity is loaded through the launcher's class loader, the one that loads the host.
        // Its rows are then counted with an unfiltered find.
        Class type = Class.forName(entity, true, Launcher.class.getClassLoader());
        return fixture.host.getActiveObjects().find(type).length;
    }
}
