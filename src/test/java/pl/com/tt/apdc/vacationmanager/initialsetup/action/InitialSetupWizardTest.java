/*
 * The setup wizard behind the licence check: each step's doDefault, doValidation and doExecute as
 * the host runs them, one request after another in one HTTP session.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.issue.customfields.CustomFieldUtils;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.user.ApplicationUser;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueSecurityService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueTypesService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueSecurityDefinition;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;

import standin.host.HostFieldScreenManager;
import standin.host.HostIssueSecurityManager;
import standin.host.HostNotificationSchemeManager;
import standin.host.HostPermissionSchemeManager;
import standin.host.HostProjectManager;
import standin.host.HostWorkflowManager;

public class InitialSetupWizardTest {

    private HostFixture fixture;

    @Before
    public void setUp() {
        fixture = new HostFixture();
        // Unlike the setups in the other two files, this one makes no configure() call, so the
        // wizard starts with nothing set up, and the button's first redirect to the project step
        // relies on that.
        fixture.login("admin");
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void wizardCreatesTheProjectAndItsConfiguration() throws Exception {
        ConfigureButtonAction button = fixture.create(ConfigureButtonAction.class);
        button.doDefault();
        // Before setup is done, the button sends the admin to the first wizard step.
        assertEquals("/secure/VacationManager.InitProject!default.jspa", button.getRedirectUrl());

        // Each step runs as two requests, a doDefault that shows the form and a new action that
        // submits it, with newRequest between them so that each acts as a separate page load.
        fixture.newRequest();
        InitVacationManagerData_ProjectStep project = fixture.create(InitVacationManagerData_ProjectStep.class);
        assertEquals("input", project.doDefault());
        // The form id from the first step keys the wizard's data across requests; every later step
        // is given it, and the redirects carry it on.
        String formId = project.getFormId();
        fixture.newRequest();
        project = fixture.create(InitVacationManagerData_ProjectStep.class);
        project.setFormId(formId);
        project.setProjectName("Vacations");
        project.setProjectKey("VAC");
        project.setLead("admin");
        project.setAction("next");
        // getHasAnyErrors is checked between validation and execution, so a validation failure
        // stops the test at the step that caused it.
        project.doValidation();
        assertFalse(project.getHasAnyErrors());
        project.doExecute();
        assertEquals("/secure/VacationManager.InitGroups!default.jspa?formId=" + formId, project.getRedirectUrl());

        fixture.newRequest();
        InitVacationManagerData_GroupStep groups = fixture.create(InitVacationManagerData_GroupStep.class);
        groups.setFormId(formId);
        assertEquals("input", groups.doDefault());
        fixture.newRequest();
        groups = fixture.create(InitVacationManagerData_GroupStep.class);
        groups.setFormId(formId);
        groups.setGroupUsers("vacation-users");
        groups.setGroupSupervisors("vacation-supervisors");
        groups.setGroupHr("vacation-hr");
        groups.setAction("next");
        groups.doValidation();
        assertFalse(groups.getHasAnyErrors());
        groups.doExecute();
        assertEquals("/secure/VacationManager.InitIssueType!default.jspa?formId=" + formId, groups.getRedirectUrl());

        fixture.newRequest();
        InitVacationManagerData_IssueType issueType = fixture.create(InitVacationManagerData_IssueType.class);
        issueType.setFormId(formId);
        assertEquals("input", issueType.doDefault());
        fixture.newRequest();
        issueType = fixture.create(InitVacationManagerData_IssueType.class);
        issueType.setFormId(formId);
        issueType.setIssueTypeName("Vacation");
        issueType.setIssueTypeDescription("Yearly leave");
        // A recurring kind with period value 12, no carry-over, no validThrough and a default
        // limit of 26 days; the done step later reads the 12 back from the kind's period
        // definition.
        issueType.setKindType("recurring");
        issueType.setPeriodValue("12");
        issueType.setPeriodStartDate("2024-01-01");
        issueType.setCarryOver("false");
        issueType.setValidThrough("false");
        issueType.setHasDayLimit("true");
        issueType.setDefaultDayLimit("26");
        issueType.setAction("next");
        issueType.doValidation();
        assertFalse(issueType.getHasAnyErrors());
        issueType.doExecute();
        assertEquals("/secure/VacationManager.CreateConfiguration!default.jspa?formId=" + formId,
                issueType.getRedirectUrl());

        fixture.newRequest();
        InitVacationManagerData_CreateConfiguration create =
                fixture.create(InitVacationManagerData_CreateConfiguration.class);
        create.setFormId(formId);
        assertEquals("input", create.doDefault());
        fixture.newRequest();
        create = fixture.create(InitVacationManagerData_CreateConfiguration.class);
        create.setFormId(formId);
        // This step is submitted without doValidation, and any error messages left are shown in
        // the assertion message.
        create.setAction("next");
        create.doExecute();
        assertTrue(create.getErrorMessages().toString(), create.getErrorMessages().isEmpty());
        // The last redirect no longer carries the form id.
        assertEquals("VacationManager.InitDone.jspa", create.getRedirectUrl());

        fixture.newRequest();
        InitVacationManagerData_DoneStep done = fixture.create(InitVacationManagerData_DoneStep.class);
        // The done step runs through HostFixture.doExecute and gives access to the first vacation
        // kind the wizard created.
        assertEquals("success", HostFixture.doExecute(done));
        VacationKindModel kind = done.getFirstVacationKind();
        assertEquals("Vacation", kind.getName());
        assertEquals(VacationKindType.RECURRING, kind.getVacationKindType());
        assertEquals(Integer.valueOf(12), kind.getPeriodDefinition().getValue());

        ConfigurationModel configuration = fixture.getBean(ConfigurationService.class).getConfiguration();
        // The configuration is marked done and points at the project created under key VAC, with
        // the HR group chosen in the group step.
        assertTrue(configuration.isDone());
        Project created = fixture.getBean(HostProjectManager.class).getProjectByCurrentKey("VAC");
        assertEquals(created.getId(), configuration.getProject().getId());
        assertEquals("vacation-hr", configuration.getGroupName(VmGroup.HR));
        // Every VmField must have a configured field, and the field's name makes a failing
        // assertion say which one is missing.
        for (VmField field : VmField.values()) {
            assertNotNull(field.name(), configuration.getField(field));
        }
        String issueTypeId = kind.getIssueTypeId();
        assertEquals("Vacation", kind.getVacationIssueType().getName());
        HostFieldScreenManager screens = fixture.getBean(HostFieldScreenManager.class);
        // The three screens, the workflow scheme, the permission scheme and the notification
        // scheme are all named after the project key VAC.
        assertEquals("VAC Screen View",
                screens.getFieldScreen(created, issueTypeId, IssueOperations.VIEW_ISSUE_OPERATION).getName());
        assertEquals("VAC Screen Create",
                screens.getFieldScreen(created, issueTypeId, IssueOperations.CREATE_ISSUE_OPERATION).getName());
        assertEquals("VAC Screen Edit",
                screens.getFieldScreen(created, issueTypeId, IssueOperations.EDIT_ISSUE_OPERATION).getName());
        assertNotNull(fixture.getBean(HostWorkflowManager.class).getWorkflow(created.getId(), issueTypeId));
        assertEquals("VAC Workflow Scheme",
                fixture.getBean(HostWorkflowManager.class).getSchemeForProject(created).getName());
        HostPermissionSchemeManager.StoredPermissionScheme permissions =
                fixture.getBean(HostPermissionSchemeManager.class).getSchemeForProject(created);
        assertEquals("VAC Permission Scheme", permissions.getName());
        // The grant count is checked exactly, so any grant added to or removed from setup changes
        // this number.
        assertEquals(29, permissions.getGrants().size());
        assertEquals("VAC Notification Scheme",
                fixture.getBean(HostNotificationSchemeManager.class).getSchemeForProject(created).getName());
        assertNotNull(fixture.getBean(HostIssueSecurityManager.class).getSchemeIdFor(created));

        // After setup, the same button leads to the configuration page instead of the wizard.
        fixture.newRequest();
        button = fixture.create(ConfigureButtonAction.class);
        button.doDefault();
        assertEquals("/secure/VacationManager.ConfigureVacationManager.jspa", button.getRedirectUrl());
    }

    /** A scheme no project uses yet, then one that two projects share. */
    @Test
    public void issueTypeSchemeKeepsItsOwnTypesWhenOneIsAddedOrRemoved() {
        IssueTypesService types = fixture.getBean(IssueTypesService.class);
        // Two issue types are made; the scheme starts with only vacation, in an ArrayList, because
        // Collections.singletonList is fixed-size.
        IssueType vacation = types.createNewIssueType("Vacation", "", null);
        IssueType training = types.createNewIssueType("Training", "", null);
        FieldConfigScheme scheme = types.createIssueTypeScheme("Vacation types", "",
                new ArrayList<>(Collections.singletonList(vacation.getId())));
        // training is added while no project uses the scheme yet.
        types.addIssueTypeToScheme(scheme, training);

        ApplicationUser admin = fixture.login("admin");
        ProjectManager projectManager = fixture.getBean(ProjectManager.class);
        List<Project> projects = Arrays.asList(
                projectManager.createProject(admin, new ProjectCreationData.Builder().withKey("VAC").build()),
                projectManager.createProject(admin, new ProjectCreationData.Builder().withKey("HOL").build()));
        // The scheme is then attached to both projects through issue contexts on the issuetype
        // field.
        fixture.getBean(FieldConfigSchemeManager.class).updateFieldConfigScheme(scheme,
                CustomFieldUtils.buildJiraIssueContexts(false, new Long[] {projects.get(0).getId(), projects.get(1).getId()},
                        projectManager),
                fixture.getBean(FieldManager.class).getConfigurableField("issuetype"));
        for (Project project : projects) {
            // Both projects list the types in scheme order, the first type before the added one.
            assertEquals(Arrays.asList(vacation, training), new ArrayList<>(project.getIssueTypes()));
        }

        // Removal returns true and takes the type away from both projects at once, because they
        // share the scheme.
        assertTrue(types.removeIssueTypeFromScheme(scheme, vacation));
        for (Project project : projects) {
            assertEquals(Collections.singletonList(training), new ArrayList<>(project.getIssueTypes()));
        }
    }

    /** A level whose name the scheme already holds can't be made; the others still are. */
    @Test
    public void securitySchemeSkipsALevelThatCannotBeMade() {
        IssueSecurityDefinition definition = new IssueSecurityDefinition("Vacation security", "");
        // The first Private level is the default; the second has the same name and cannot be made,
        // so it is skipped and the rest are still created.
        definition.addSecurityLevel("Private", "").setDefaultLevel();
        definition.addSecurityLevel("Private", "").addRole(IssueSecurityDefinition.IssueSecurityRole.USER_REPORTER);
        definition.addSecurityLevel("HR", "").addRole(IssueSecurityDefinition.IssueSecurityRole.GROUP_HR);

        Scheme scheme = fixture.getBean(IssueSecurityService.class).createFromBuilder(definition,
                Collections.singletonMap(VmGroup.HR, "vacation-hr"));

        HostIssueSecurityManager levels = fixture.getBean(HostIssueSecurityManager.class);
        // Two levels remain: the first Private and HR.
        assertEquals(2, levels.getIssueSecurityLevels(scheme.getId()).size());
        assertNotNull(levels.getSecurityLevelByNameAndSchema("HR", scheme.getId()));
    }

    @Test
    public void unknownGroupKeepsTheGroupStep() throws Exception {
        // Only the project step's doDefault runs, to get a form id, so the group step is validated
        // without a submitted project step.
        InitVacationManagerData_ProjectStep project = fixture.create(InitVacationManagerData_ProjectStep.class);
        project.doDefault();
        fixture.newRequest();
        InitVacationManagerData_GroupStep groups = fixture.create(InitVacationManagerData_GroupStep.class);
        groups.setFormId(project.getFormId());
        groups.setGroupUsers("vacation-users");
        groups.setGroupSupervisors("no-such-group");
        groups.setGroupHr("vacation-hr");
        groups.setAction("next");

        groups.doValidation();

        // The unknown supervisors group is reported under its own field name, and it is the only
        // error, while the other two group names pass.
        assertEquals("There is no group of the name no-such-group.", groups.getErrors().get("groupSupervisors"));
        assertEquals(1, groups.getErrors().size());
        // invalidInput is true, so the wizard stays on the group step.
        assertTrue(groups.invalidInput());
    }
}
