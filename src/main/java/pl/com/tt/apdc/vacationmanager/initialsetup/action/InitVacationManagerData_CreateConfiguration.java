/*
 * Final step of the Vacation Manager setup wizard. It turns the answers stored in the session form
 * context by earlier steps into a Jira project: the project itself, an issue type with its
 * vacation kind, custom fields, screens, a workflow, and permission, notification and security
 * schemes. It also creates default holiday and workweek schemes. The IDs of everything created are
 * gathered into a ConfigurationBean, saved through ConfigurationManagerService, and the user
 * vacation job is reloaded. The private create* helpers share state through the createdProject,
 * issueType, initData and initialVacationKindModel fields, so the project must be created first,
 * then the issue type, and the screens must exist before the workflow. The "cancel" and "previous"
 * actions only redirect: cancel discards the form context, while previous keeps it for the earlier
 * step.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.component.ComponentLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.initialsetup.CreateVacationManagerConfiguration;
import pl.com.tt.apdc.vacationmanager.initialsetup.exception.ProjectCreateException;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.InitialDataModel;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.ScreenService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueSecurityDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueTypeDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.NotificationDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.PermissionDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.ScreenDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.WorkflowDefinition;
import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.job.UserVacationJob;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeManagerService;

import webwork.action.ActionContext;

/**
 * Configurator step in which Vacation Manager schemes, screens, custom fields, etc. are generated
 * from the properties given in the previous steps.
 */
public class InitVacationManagerData_CreateConfiguration extends InitVacationManagerDataFormSupport
{

    private static final Logger log = LoggerFactory.getLogger(InitVacationManagerData_CreateConfiguration.class);

    private final ScreenService screenService;
    private final VacationKindService vacationKindService;

    /**
     * Creates the Jira objects for the new project (project, issue type, schemes, fields,
     * workflow) from the definition objects built by the helpers below; screens themselves are
     * created through screenService.
     */
    private final CreateVacationManagerConfiguration createVacationManagerConfiguration;
    private final I18nHelper i18nHelper;
    private final HolidaySchemeManagerService holidaySchemeManagerService;
    private final ConfigurationManagerService configurationManagerService;
    private final WorkweekSchemeManagerService workweekSchemeManagerService;
    private final UserVacationJob userVacationJob;
    /**
     * These package-private fields are assigned while doExecute runs and read by the private
     * helpers instead of being passed as parameters. createdProject and initData are set in
     * doExecute, and issueType is set inside createIssueTypeConfiguration, so every later helper
     * depends on those steps having run first.
     */
    Project createdProject;
    IssueType issueType;
    InitialDataModel initData;
    /**
     * Vacation kind answers from an earlier wizard step, read from the form context key
     * "vacationKindModel"; createIssueTypeConfiguration builds both the issue type and the stored
     * vacation kind from it.
     */
    private InitVacationKindModel initialVacationKindModel;


    /**
     * These names are keys for addScreenToStatusMapping in createWorkflowConfiguration; the status
     * and the step with these names get the empty comment screen.
     */
    private final String WORKFLOW_STATUS_MORE_INFO = "More information required";
    private final String WORKFLOW_STEP_CANCEL_VACATION = "Cancel Vacation";
    /**
     * Status names that mark an approved document. They are matched case-insensitively against the
     * statuses of the created workflow, so a status named "Approved" counts.
     */
    private final List<String> statusesApproved = Arrays.asList(
        "APPROVED"
    );
    /**
     * Status names that mark a closed document; the IDs of matching workflow statuses are stored
     * as the closed document statuses of the configuration.
     */
    private final List<String> statusesClosed = Arrays.asList(
        "REJECTED",
        "DELETED",
        "CANCELED"
    );

    /**
     * Constructor injection through Spring; the arguments are only stored and no work happens
     * until the wizard form is submitted.
     */
    @Autowired
    public InitVacationManagerData_CreateConfiguration(@ComponentImport ScreenService screenService,
                                                       VacationKindService vacationKindService,
                                                       CreateVacationManagerConfiguration createVacationManagerConfiguration,
                                                       @ComponentImport I18nHelper i18nHelper,
                                                       HolidaySchemeManagerService holidaySchemeManagerService,
                                                       ConfigurationManagerService configurationManagerService,
                                                       WorkweekSchemeManagerService workweekSchemeManagerService,
                                                       UserVacationJob userVacationJob)
    {
        this.screenService = screenService;
        this.vacationKindService = vacationKindService;
        this.createVacationManagerConfiguration = createVacationManagerConfiguration;
        this.i18nHelper = i18nHelper;
        this.holidaySchemeManagerService = holidaySchemeManagerService;
        this.configurationManagerService = configurationManagerService;
        this.workweekSchemeManagerService = workweekSchemeManagerService;
        this.userVacationJob = userVacationJob;
    }

    /**
     * Shows the form only when a form context for this wizard exists in the session, meaning the
     * earlier steps were completed; otherwise it adds a localized session error and returns
     * "error".
     */
    @Override
    public String doDefault() throws Exception
    {
        if (!hasFormContext())
        {
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.no.user.session"));
            return "error";
        }
        else
        {
            return "input";
        }
    }

    /**
     * Dispatches on the action parameter, compared case-insensitively: "next" builds the whole
     * configuration, "cancel" discards the wizard data, "previous" goes back one step. A null or
     * unknown action returns "none".
     */
    @Override
    protected String doExecute() throws Exception
    {

        if (getAction() != null && getAction().equalsIgnoreCase("next"))
        {
            /*
             * Getting properties from previous steps
             */
            ConfigurationBean configurationBean = new ConfigurationBean();

            // Read before anything is created, because createIssueTypeConfiguration uses this
            // model to name the issue type and to build the vacation kind.
            initialVacationKindModel = getInitialVacationKindModel();
            initData = new InitialDataModel();

            // Project, lead, issue type and group names come straight from the session form
            // context filled by the earlier steps and are cast to String.
            initData.setProjectKey((String) getFormContext().get("projectKey"));
            initData.setProjectName((String) getFormContext().get("projectName"));
            initData.setProjectLead((String) getFormContext().get("lead"));

            initData.setIssueTypeName((String) getFormContext().get("issueTypeName"));

            initData.setGroupUsersName((String) getFormContext().get("groupUsers"));
            initData.setGroupSupervisorsName((String) getFormContext().get("groupSupervisors"));
            initData.setGroupHrName((String) getFormContext().get("groupHr"));

            initData.setProjectTypeKey((String) getFormContext().get("projectTypeKey"));

            // Scheme and layout names are localized messages with the project key as their
            // argument, so each set-up project gets its own names; the key "VAC", for example, is
            // inserted into every pattern.
            initData.setFieldConfigurationSchemeName(
                    i18nHelper.getText("vacationmanager.initialsetup.field.configuration.scheme.name",
                            initData.getProjectKey()));

            initData.setFieldLayoutName(
                    i18nHelper.getText("vacationmanager.initialsetup.field.layout.name", initData.getProjectKey()));
            initData.setWorkflowSchemeName(
                    i18nHelper.getText("vacationmanager.initialsetup.workflow.scheme.name", initData.getProjectKey()));
            initData.setScreenFieldName(
                    i18nHelper.getText("vacationmanager.initialsetup.screen.field.name", initData.getProjectKey()));
            initData.setScreenFieldSchemeName(i18nHelper
                    .getText("vacationmanager.initialsetup.screen.field.scheme.name", initData.getProjectKey()));
            initData.setIssueTypeSchemeName(
                    i18nHelper.getText("vacationmanager.initialsetup.issue.type.scheme.name", initData.getProjectKey()));
            initData.setPermissionSchemeName(
                    i18nHelper.getText("vacationmanager.initialsetup.permission.scheme.name", initData.getProjectKey()));
            initData.setNotificationSchemeName(i18nHelper
                    .getText("vacationmanager.initialsetup.notification.scheme.name", initData.getProjectKey()));
            initData.setIssueSecuritySchemeName(i18nHelper
                    .getText("vacationmanager.initialsetup.issue.security.scheme.name", initData.getProjectKey()));

            // Custom field names are localized without the project key. These same strings are
            // later used as keys to find the created fields in the result map.
            initData.setCfChartName(i18nHelper.getText("vacationmanager.initialsetup.cf.chart.name"));
            initData.setCfCommentName(i18nHelper.getText("vacationmanager.initialsetup.cf.comment.name"));
            initData.setCfStartDateName(i18nHelper.getText("vacationmanager.initialsetup.cf.start.date.name"));
            initData.setCfEndDateName(i18nHelper.getText("vacationmanager.initialsetup.cf.end.date.name"));
            initData.setCfSupervisorName(i18nHelper.getText("vacationmanager.initialsetup.cf.supervisor.name"));
            initData.setCfCoveringPersonName(i18nHelper.getText("vacationmanager.initialsetup.cf.coverage.person.name"));
            initData.setCfUsedDaysName(i18nHelper.getText("vacationmanager.initialsetup.cf.used.vacation.days.name"));
            // This one group map feeds the stored configuration, the permission grants and the
            // issue security scheme, so all of them refer to the same three groups.
            Map<VmGroup, String> groups = new HashMap<>();
            groups.put(VmGroup.USERS, initData.getGroupUsersName());
            groups.put(VmGroup.SUPERVISORS, initData.getGroupSupervisorsName());
            groups.put(VmGroup.HR, initData.getGroupHrName());
            configurationBean.setGroups(groups);

            /*
             * Creating a project and its issue type configuration
             */
            FieldConfigScheme fcs = null;
            // Project creation and issue type configuration share one try block. A
            // ProjectCreateException adds all of its messages and an IllegalStateException adds
            // its message, and either returns "error" before any field, screen or scheme is
            // created. Other exceptions propagate out of doExecute.
            try
            {
                createdProject = createProject();
                fcs = createIssueTypeConfiguration();
            }
            catch (ProjectCreateException e)
            {
                e.printStackTrace();
                getErrorMessages().addAll(e.getMessages());
                return "error";
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                getErrorMessages().add(e.getMessage());
                return "error";
            }

            /*
             * Creating custom fields
             */
            CustomFieldsDefinition.CustomFieldsDefinitionResult customFieldsDefinitionResult = createCustomFieldConfiguration();
            // The result map is keyed by field display name, which is why the names set on
            // initData above are used for the lookups.
            Map<String, CustomField> customFields = customFieldsDefinitionResult.getCustomFields();

            CustomField cfChart = customFields.get(initData.getCfChartName());
            CustomField cfComment = customFields.get(initData.getCfCommentName());
            CustomField cfStartDate = customFields.get(initData.getCfStartDateName());
            CustomField cfEndDate = customFields.get(initData.getCfEndDateName());
            CustomField cfSupervisor = customFields.get(initData.getCfSupervisorName());
            CustomField cfCoveragePerson = customFields.get(initData.getCfCoveringPersonName());
            CustomField cfUsedVacationDays = customFields.get(initData.getCfUsedDaysName());

            // The order of this list sets the field order on the screens. The used vacation days
            // field must stay last, because createScreenConfiguration removes the last element to
            // keep it off the create and edit screens.
            List<CustomField> customFieldsLayout = new LinkedList<>();
            customFieldsLayout.add(cfSupervisor);
            customFieldsLayout.add(cfCoveragePerson);
            customFieldsLayout.add(cfChart);
            customFieldsLayout.add(cfStartDate);
            customFieldsLayout.add(cfEndDate);
            customFieldsLayout.add(cfComment);
            customFieldsLayout.add(cfUsedVacationDays);

            /*
             * Creating project configuration
             */
            log.info("Start initializing Vacation Manager configuration");
            // Screens are created before the workflow because the workflow maps its comment status
            // and step to an entry of the created screen list.
            ScreenDefinition.ScreenDescriptionResult screenResult = createScreenConfiguration(customFieldsLayout);
            WorkflowDefinition.WorkflowDefinitionResult workflowResult = createWorkflowConfiguration(screenResult.getCreatedScreens());
            // Permission, notification and security schemes are independent of each other; each is
            // attached to createdProject.
            createPermissionConfiguration(groups);
            createNotificationConfiguration();
            createSecurityConfiguration(groups);

            /*
             * Getting IDs of statuses approved and closed
             */
            List<String> statusesApprovedId = new ArrayList<>();
            List<String> statusesClosedId = new ArrayList<>();

            // Each workflow status is checked against both name lists. Because the lists share no
            // names, a status lands in at most one of them: "Rejected" goes to the closed IDs, and
            // a status matching neither list is left out.
            workflowResult.getStatuses().forEach(status -> {
                if (statusesApproved.stream()
                    .anyMatch(statusApproved -> statusApproved.equalsIgnoreCase(status.getName())))
                {
                    statusesApprovedId.add(status.getId());
                }
                if (statusesClosed.stream()
                    .anyMatch(statusClosed -> statusClosed.equalsIgnoreCase(status.getName())))
                {
                    statusesClosedId.add(status.getId());
                }
            });
            configurationBean.setDocumentStatusesApprovedIds(statusesApprovedId);
            configurationBean.setDocumentStatusesClosedIds(statusesClosedId);

            /*
             * Setting configuration bean attribute by schemes
             */
            configurationBean.setProjectId(createdProject.getId());
            Map<VmScheme, Long> schemes = new HashMap<>();
            schemes.put(VmScheme.ISSUE_TYPE_SCREEN_SCHEME, screenResult.getIssueTypeScreenScheme().getId());
            schemes.put(VmScheme.FIELD_SCREEN_SCHEME, screenResult.getFieldScreenScheme().getId());
            schemes.put(VmScheme.FIELD_LAYOUT, customFieldsDefinitionResult.getFieldLayout().getId());
            schemes.put(VmScheme.FIELD_LAYOUT_SCHEME, customFieldsDefinitionResult.getFieldLayoutScheme().getId());
            schemes.put(VmScheme.FIELD_CONFIG_SCHEME, fcs.getId());
            configurationBean.setSchemes(schemes);
            /*
             * Setting configuration bean attribute by custom fields
             */
            Map<VmField, Long> fields = new HashMap<>();
            fields.put(VmField.CHART, cfChart.getIdAsLong());
            fields.put(VmField.COMMENT, cfComment.getIdAsLong());
            fields.put(VmField.START_DATE, cfStartDate.getIdAsLong());
            fields.put(VmField.END_DATE, cfEndDate.getIdAsLong());
            fields.put(VmField.SUPERVISOR, cfSupervisor.getIdAsLong());
            fields.put(VmField.COVERER, cfCoveragePerson.getIdAsLong());
            fields.put(VmField.USED_VACATION_DAYS, cfUsedVacationDays.getIdAsLong());
            configurationBean.setFields(fields);

            /*
             * Creating additional default settings
             */
            configurationBean.setAutomaticSummary(true);
            configurationBean.setAutomaticSummaryText(
                    i18nHelper.getText("vacationmanager.initialsetup.automatic.summary.text"));
            configurationBean.setCanHrManageUsers(true);
            configurationBean.setCanHrManageSupervisors(true);
            configurationBean.setJobTime(0);
            configurationBean.setShowUserPickerWarning(true);

            // A default holiday scheme is created with only a localized name, and its generated ID
            // is stored as the default; the workweek scheme below is created the same way.
            configurationBean.setDefaultHolidaySchemeId(holidaySchemeManagerService.create(HolidaySchemeModel
                .builder()
                .name(i18nHelper.getText("vacationmanager.initialsetup.default.holiday.scheme.name"))
                .build()).getId());
            WorkweekSchemeBean workweekSchemeBean = new WorkweekSchemeBean();
            workweekSchemeBean.setName(i18nHelper.getText("vacationmanager.initialsetup.default.workweek.scheme.name"));
            configurationBean
                .setDefaultWorkweekSchemeId(workweekSchemeManagerService.create(workweekSchemeBean).getId());

            log.info("Vacation Manager configuration done");

            /*
             * Saving configuration in database
             */
            log.info("Start saving configuration in database");

            // The configuration is saved before reloadJobRunner, so the job runner is rescheduled
            // from the settings just stored.
            configurationManagerService.put(configurationBean);
            // The daily job is scheduled at the stored job time, as saving the settings does.
            userVacationJob.reloadJobRunner();

            // The form context lives in the session under "formContext_" plus the form ID.
            // Removing it ends the wizard, so later requests with the same formId find no context
            // and doDefault reports an error.
            Map sessionMap = ActionContext.getSession();
            sessionMap.remove("formContext_" + getFormId());

            log.info("Vacation Manager initialization completed");

            // Queues a reindex message for the logged-in user, since new custom fields and schemes
            // were added to the instance.
            ReindexMessageManager messageManager = ComponentLocator.getComponent(ReindexMessageManager.class);
            messageManager.pushMessage(getLoggedInUser(), "vacationmanager.name.plugin");
            return getRedirect("VacationManager.InitDone.jspa");
        }
        // Cancel reads the referer, drops the wizard data from the session and redirects back to
        // that referer.
        if (getAction() != null && getAction().equalsIgnoreCase("cancel"))
        {
            String referer = getReferer();
            Map sessionMap = ActionContext.getSession();
            sessionMap.remove("formContext_" + getFormId());
            return getRedirect(referer);
        }
        // Previous keeps the form context and passes the formId along, so the issue type step can
        // show the values entered before.
        if (getAction() != null && getAction().equalsIgnoreCase("previous"))
        {
            return getRedirect("/secure/VacationManager.InitIssueType!default.jspa?formId=" + getFormId());
        }
        return "none";
    }

    /**
     * Creates the project from the wizard answers; the description is read directly from the form
     * context because initData has no field for it. Failures come back as ProjectCreateException,
     * which doExecute turns into error messages.
     */
    private Project createProject() throws ProjectCreateException
    {
        log.info("Creating Vacation Manager project");

        return createVacationManagerConfiguration
            .createProject(initData.getProjectLead(), initData.getProjectName(),
                    (String) getFormContext().get("projectDescription"), initData.getProjectKey(),
                    initData.getProjectTypeKey());
    }

    /**
     * Creates the issue type from the wizard's vacation kind, puts it in a new issue type scheme
     * applied to the project, and saves a matching vacation kind. The kind is normalized first: a
     * RECURRING kind always gets a day limit and validThrough off, any other kind loses its period
     * and carry-over, and the default day limit is cleared whenever there is no day limit. A
     * non-recurring kind with hasDayLimit false and a limit of 20, for example, is saved with no
     * period, no carry-over and a null limit.
     */
    private FieldConfigScheme createIssueTypeConfiguration()
    {
        log.info("Creating IssueType configuration");

        IssueTypeDefinition issueTypeDefinition = new IssueTypeDefinition(initData.getIssueTypeSchemeName(),
                "Issue Type scheme for Vacation Manager plugin");

        // Sets the issueType field, which the screen and workflow helpers read later; the third
        // argument passed here is null.
        issueType = createVacationManagerConfiguration
            .createIssueType(initialVacationKindModel.getIssueTypeName(),
                initialVacationKindModel.getIssueTypeDescription(), null);
        issueTypeDefinition.addIssueTypeIdToList(issueType.getId());
        FieldConfigScheme fcs = createVacationManagerConfiguration.createIssueTypeConfiguration(createdProject, issueTypeDefinition);
        // The model is built and then turned back into a builder so the normalization below can
        // change it before the final build.
        VacationKindModel model = createVacationKindModel(initialVacationKindModel, issueType.getId());

        VacationKindModel.VacationKindModelBuilder builder = model.getBuilder();

        if (builder.getVacationKindType() == VacationKindType.RECURRING)
        {
            builder.setHasDayLimit(true);
            builder.setValidThrough(false);
        }
        else
        {
            builder.setPeriod(null, null, null);
            builder.setCarryOver(false);
        }

        if (!builder.isHasDayLimit())
        {
            builder.setDefaultDayLimit(null);
        }

        vacationKindService.create(builder.build());

        return fcs;
    }

    /**
     * Copies the wizard answers into a vacation kind tied to the new issue type ID. The period is
     * set only when a period definition exists; otherwise the builder keeps its own default.
     */
    private VacationKindModel createVacationKindModel(InitVacationKindModel initialVacationKindModel, String issueTypeId)
    {
        VacationKindModel.VacationKindModelBuilder builder = new VacationKindModel.VacationKindModelBuilder()
            .setIssueTypeId(issueTypeId)
            .setCarryOver(initialVacationKindModel.getCarryOver())
            .setDefaultDayLimit(initialVacationKindModel.getDefaultDayLimit())
            .setHasDayLimit(initialVacationKindModel.getHasDayLimit())
            .setName(initialVacationKindModel.getIssueTypeName())
            .setVacationKindType(initialVacationKindModel.getKindType())
            .setValidThrough(initialVacationKindModel.getValidThrough());
        if (initialVacationKindModel.getPeriodDefinition() != null)
        {
            builder.setPeriod(
                initialVacationKindModel.getPeriodDefinition().getType(),
                initialVacationKindModel.getPeriodDefinition().getValue(),
                initialVacationKindModel.getPeriodDefinition().getStartDate());
        }
        return builder.build();
    }

    /**
     * Describes the seven custom fields plus the system reporter field for a new field
     * configuration and scheme, then creates them for the project and returns the fields keyed by
     * name, together with the layout and the layout scheme.
     */
    private CustomFieldsDefinition.CustomFieldsDefinitionResult createCustomFieldConfiguration()
    {
        log.info("Creating Custom Field configuration");

        CustomFieldsDefinition customFieldsDefinition = new CustomFieldsDefinition();

        // Each addCustomField starts one field definition and each add closes it; setters in
        // between apply to that field only. The start date, end date and supervisor fields are
        // required, and the supervisor picker is filtered to the supervisors group. The reporter
        // system field is required too.
        customFieldsDefinition
            .setCustomFieldLayoutSchemeName(initData.getFieldConfigurationSchemeName())
            .setCustomFieldLayoutSchemeDescription("Field Configuration Scheme for Vacation Manager plugin")
            .setCustomFieldLayoutName(initData.getFieldLayoutName())
            .setCustomFieldLayoutDescription("Field Configuration for Vacation Manager plugin")

            .addCustomField(initData.getCfChartName(), "",
                CustomFieldsDefinition.CustomFieldType.VM_DAYS_CHART)
            .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:exacttextsearcher")
            .add()

            .addCustomField(initData.getCfStartDateName(), "",
                CustomFieldsDefinition.CustomFieldType.DATE_PICKER)
            .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:daterange")
            .setRequired(true)
            .add()

            .addCustomField(initData.getCfEndDateName(), "",
                CustomFieldsDefinition.CustomFieldType.DATE_PICKER)
            .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:daterange")
            .setRequired(true)
            .add()

            .addCustomField(initData.getCfSupervisorName(), "",
                CustomFieldsDefinition.CustomFieldType.USER_PICKER)
            .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:userpickergroupsearcher")
            .setRequired(true)
            .defineFieldFilter()
                .setEnabled(true)
                .addGroup(initData.getGroupSupervisorsName())
                .define()
            .add()

            .addCustomField(initData.getCfCoveringPersonName(), "",
                CustomFieldsDefinition.CustomFieldType.USER_PICKER)
            .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:userpickergroupsearcher")
                .setRequired(false)
                .add()

            .addCustomField(initData.getCfCommentName(), "",
                CustomFieldsDefinition.CustomFieldType.TEXTAREA)
            .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:textsearcher")
            .add()

            .addCustomField(initData.getCfUsedDaysName(), "",
                CustomFieldsDefinition.CustomFieldType.FLOAT)
                .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:exactnumber")
                .setHidden(false)
                .add()

            .addField("reporter")
            .setHidden(false)
            .setRequired(true)
            .add();

        return createVacationManagerConfiguration.createCustomFieldConfiguration(createdProject, customFieldsDefinition);
    }

    /**
     * Builds the workflow and workflow scheme for the single vacation issue type, using the list
     * of created screens so workflow transitions can show them.
     */
    private WorkflowDefinition.WorkflowDefinitionResult createWorkflowConfiguration(
            List<FieldScreen> createdScreens)
    {
        log.info("Creating Workflow configuration");

        WorkflowDefinition workflowDefinition = new WorkflowDefinition(initData.getWorkflowSchemeName(),
                "Workflow Scheme for Vacation Manager plugin",
                initData.getProjectKey() + " Vacation Manager Workflow", createdScreens);
        // The issue type must already exist, so this helper can only run after
        // createIssueTypeConfiguration.
        workflowDefinition.addIssueTypeId(issueType.getId());
        // the fourth created screen is the comment screen
        workflowDefinition.addScreenToStatusMapping(WORKFLOW_STATUS_MORE_INFO,
            createdScreens.get(3).getId());
        workflowDefinition.addScreenToStatusMapping(WORKFLOW_STEP_CANCEL_VACATION,
            createdScreens.get(3).getId());

        // The project lead is read from the form context again and passed with the definition.
        return createVacationManagerConfiguration.createWorkflowConfiguration(createdProject,
                (String) getFormContext().get("lead"), workflowDefinition);
    }

    /**
     * Defines four screens in this order: view, create, edit and comment. The workflow refers to
     * the comment screen by its position, so the order must be kept. The view screen gets all
     * seven fields. The create and edit screens get the first six, because the last entry is
     * removed from the list after the view screen's field list has been built.
     */
    private ScreenDefinition.ScreenDescriptionResult createScreenConfiguration(List<CustomField> customFieldsLayout)
    {
        log.info("Creating Screen configuration");

        ScreenDefinition screenDefinition = new ScreenDefinition(
                initData.getScreenFieldSchemeName(),
                "Screen Field Scheme for Vacation Manager plugin",
                initData.getIssueTypeSchemeName(),
                "Issue Type Scheme for Vacation Manager plugin",
                issueType
        )
        .addScreenDescription(
                initData.getProjectKey() + " Screen View",
                "View Screen Field for Vacation Manager plugin",
                initData.getProjectKey() + " View Field Tab",
                createVacationManagerConfiguration.getScreenFieldConfiguration(customFieldsLayout),
                Arrays.asList(IssueOperations.VIEW_ISSUE_OPERATION)
        ).add();

        // the used vacation days field is shown on the view screen only
        customFieldsLayout
            .remove(customFieldsLayout.size() - 1);


        // The comment screen has no fields and no issue operations; it is used only by the
        // workflow transitions mapped to it.
        screenDefinition

            .addScreenDescription(
                initData.getScreenFieldName(),
                "Screen Field for Vacation Manager plugin"
            )
            .setTabName(initData.getProjectKey() + " Create Field Tab")
            .setFieldNamesList(createVacationManagerConfiguration.getScreenFieldConfiguration(customFieldsLayout))
            .addIssueOperation(IssueOperations.CREATE_ISSUE_OPERATION)
            .add()
            .addScreenDescription(
                    initData.getProjectKey() + " Screen Edit",
                    "Edit Screen Field for Vacation Manager plugin",
                    initData.getProjectKey() + " Edit Field Tab",
                    createVacationManagerConfiguration.getScreenFieldConfiguration(customFieldsLayout),
                    Arrays.asList(IssueOperations.EDIT_ISSUE_OPERATION)
            )
            .add()
                .addScreenDescription(
                        initData.getProjectKey() + " Comment screen",
                            "Screen for comment view due transition",
                        initData.getProjectKey() + " Comment Field Tab",
                        Arrays.asList(),
                        Arrays.asList()
                )
                .add();

       // Creates the screens and their screen schemes; the result holds the created screens in
       // definition order, the field screen scheme and the issue type screen scheme.
       ScreenDefinition.ScreenDescriptionResult result = screenService.createFromBuilder(screenDefinition);

        // Associates the new issue type screen scheme with the project so the screens take effect
        // for its issues.
        createVacationManagerConfiguration
                .createScreenSchemeConfiguration(createdProject, result.getIssueTypeScreenScheme());

        return result;
    }

    /**
     * Creates a permission scheme whose grants are built from the group map and applies it to the
     * project; the scheme name includes the project key and the description is localized.
     */
    private void createPermissionConfiguration(Map<VmGroup,String> groups)
    {
        log.info("Creating Permission configuration");

        PermissionDefinition pd;
        pd = new PermissionDefinition(
                initData.getPermissionSchemeName(),
                i18nHelper.getText("vacationmanager.default.permission.scheme.description")
        );
        pd.
                setPermissionGrantList(createVacationManagerConfiguration.getBuildedPermissionGrantList(groups));

        createVacationManagerConfiguration.createPermissionSchemeConfiguration(createdProject,pd);
    }

    /**
     * Creates a notification scheme with the notification entities built by
     * CreateVacationManagerConfiguration and attaches it to the project.
     */
    private void createNotificationConfiguration()
    {
        log.info("Creating Notification configuration");

        NotificationDefinition nd = new NotificationDefinition(
                initData.getNotificationSchemeName(),
                "Notification Scheme for Vacation Manager plugin",
                createVacationManagerConfiguration.getBuildedNotificationEntitesList()
        );

        createVacationManagerConfiguration
                .createNotificationScheme(createdProject,nd);
    }
    /**
     * Creates an issue security scheme with one default level that lets the assignee, the reporter
     * and the HR group see issues. The group map is passed along with the definition so the HR
     * role can be tied to the configured HR group name.
     */
    private void createSecurityConfiguration(Map<VmGroup,String> groups)
    {
        log.info("Creating Security configuration");

        IssueSecurityDefinition issueSecurityDefinition = new IssueSecurityDefinition(
                initData.getIssueSecuritySchemeName(),
                i18nHelper.getText("vacationmanager.default.security.scheme.description")
        );

        issueSecurityDefinition
                .setProject(createdProject)
                .addSecurityLevel("User, Supervisor and HR admins",
                        "Default Vacation Manager plugin Security Scheme")
                .setDefaultLevel()
                .addRole(IssueSecurityDefinition.IssueSecurityRole.USER_ASSIGNEE)
                .addRole(IssueSecurityDefinition.IssueSecurityRole.USER_REPORTER)
                .addRole(IssueSecurityDefinition.IssueSecurityRole.GROUP_HR)
                ;

        createVacationManagerConfiguration.createIssueSecurityScheme(issueSecurityDefinition,groups);
    }


    /**
     * Returns the builder stored under "vacationKindBuilder" in the form context, cast to the
     * builder type; a value of another type causes a ClassCastException.
     */
    public VacationKindModel.VacationKindModelBuilder getVacationKindBuilder()
    {
        return (VacationKindModel.VacationKindModelBuilder) getFormContext().get("vacationKindBuilder");
    }

    /**
     * Returns the vacation kind answers stored under "vacationKindModel" by an earlier step;
     * doExecute reads this at the start of the next action.
     */
    public InitVacationKindModel getInitialVacationKindModel()
    {
        return (InitVacationKindModel) getFormContext().get("vacationKindModel");
    }


}
