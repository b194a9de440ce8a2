/*
 * Creates a Jira project for the vacation manager and attaches its configuration to it: a
 * validated project, project-scoped custom fields with a field layout, a workflow scheme, an issue
 * type scheme, a screen scheme, a permission scheme and a notification scheme, plus a standalone
 * issue security scheme. Most public methods take the Project returned by createProject and a
 * definition object. They create the matching Jira objects through injected plugin services and
 * then link them to that project, so createProject has to run before them. The grant and
 * notification list builders only assemble entries and attach them to nothing; the scheme methods
 * read their entries from the definition objects instead. The only mutable state is the last
 * created project, kept on this shared component.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.permission.JiraPermissionHolderType;
import com.atlassian.jira.permission.PermissionGrantInput;
import com.atlassian.jira.permission.PermissionHolderType;
import com.atlassian.jira.permission.PermissionScheme;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.permission.data.CustomPermissionHolderType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.type.ProjectTypeKey;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.initialsetup.exception.ProjectCreateException;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.CustomFieldService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueSecurityService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueTypesService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.NotificationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.NotificationService.NotificationEvent;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.NotificationService.NotificationRole;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.PermissionService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.ScreenService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.WorkflowService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition.CustomFieldDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition.FieldDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueSecurityDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueTypeDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.NotificationDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.PermissionDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.WorkflowDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.WorkflowDefinition.WorkflowDefinitionResult;

/**
 * Registered as a Spring component. The services are injected once through the constructor and
 * held in final fields, so the methods only read them; the project field is the one exception.
 */
@Component
public class CreateVacationManagerConfiguration {

   /**
    * Used only by createProject, to report validation errors before it throws.
    */
   private static final Logger log = LoggerFactory
            .getLogger(CreateVacationManagerConfiguration.class);

   private final ProjectManager projectManager;
   private final UserManager userManager;
   private final ProjectService projectService;
   private final WorkflowService workflowService;
   private final CustomFieldService customFieldService;
   private final ScreenService screenService;
   private final PermissionService permissionService;
   private final NotificationService notificationService;
   private final IssueTypesService issueTypesService;
   private final IssueSecurityService issueSecurityService;
   /**
    * Null until the first createProject call passes validation. A failed validation throws before
    * this field is assigned, so the field keeps the previously created project.
    */
   private Project project;

   @Autowired
   public CreateVacationManagerConfiguration(
           @ComponentImport ProjectManager projectManager,
           @ComponentImport UserManager userManager,
           @ComponentImport ProjectService projectService,
           @ComponentImport WorkflowManager workflowManager,
           @ComponentImport WorkflowSchemeManager workflowSchemeManager,
           WorkflowService workflowService,
           CustomFieldService customFieldService,
           ScreenService screenService,
           CustomFieldManager customFieldManager,
           PermissionService permissionService,
           NotificationService notificationService,
           IssueSecurityService issueSecurityScheme,
           IssueTypesService issueTypesService,
           @ComponentImport ConstantsManager constantsManager,
           IssueSecurityService issueSecurityService,
           @ComponentImport UserFilterManager userFilterManager) {
      this.projectManager = projectManager;
      this.userManager = userManager;
      this.projectService = projectService;
      this.workflowService = workflowService;
      this.customFieldService = customFieldService;
      this.screenService = screenService;
      this.permissionService = permissionService;
      this.notificationService = notificationService;
      this.issueTypesService = issueTypesService;
      this.issueSecurityService = issueSecurityService;
   }

   public Project createProject(String user, String projectName, String projectDescription, String projectKey, String projectTypeKey) throws ProjectCreateException {
      // UserManager.getUserByName returns null for an unknown name, and that value goes to the
      // builder as the lead unchanged.
      ApplicationUser au = userManager.getUserByName(user);
      ProjectCreationData.Builder pcdBuilder = new ProjectCreationData.Builder();
      pcdBuilder.withLead(au)
              .withName(projectName)
              .withKey(projectKey)
              .withDescription(projectDescription)
              .withType(new ProjectTypeKey(projectTypeKey));
      ProjectCreationData data = pcdBuilder.build();

      // Validation and creation both run as the currently logged-in user, not as the named user.
      // The named user only becomes the project lead, so the caller's session needs the right to
      // create projects.
      ProjectService.CreateProjectValidationResult result = projectService.validateCreateProject(
              ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), data);
      if (!result.isValid()) {
         ErrorCollection errorCollection = result.getErrorCollection();
         // General messages and per-field errors are separate collections in ErrorCollection. Both
         // are logged so every reported problem appears in the log.
         log.warn("Project cannot be created due to errors: {}", errorCollection.getErrorMessages());
         for (String error : errorCollection.getErrors().values()) {
            log.warn(error);
         }
         // Only the field error values go into the exception; the general messages reach only the
         // log. Nothing has been created at this point.
         throw new ProjectCreateException(errorCollection.getErrors().values());
      }

      // The created project is also kept in the project field. This instance is a shared
      // component, so a later call replaces the stored value; the caller gets its own project.
      Project createdProject = projectManager.createProject(
              ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), data);
      project = createdProject;

      return createdProject;
   }

   /**
    * Runs four passes, and each pass may overwrite the one before. First it creates the custom
    * fields. Next it sets every layout item from the field definitions, making unmatched items
    * optional. Then it applies the hidden and required flags of the custom field definitions. Last
    * it applies the fixed list from getFieldConfiguration. The scheme is assigned to the project
    * only after all passes. The result returns the created fields keyed by definition name, with
    * the new scheme and layout.
    */
   public CustomFieldsDefinition.CustomFieldsDefinitionResult createCustomFieldConfiguration(Project p, CustomFieldsDefinition customFieldsDefinition) {
      Map<String, CustomField> cfs = new HashMap<>();
      for (CustomFieldDefinition cf : customFieldsDefinition.getCustomFieldDefinitionList()) {
         // Each field is created for the given project's key with the definition's type name and
         // searcher. The map is keyed on the definition name, so two definitions with the same
         // name leave only the later field in it.
         CustomField field = customFieldService.createCustomField(cf.getCustomFieldName(), cf.getCustomFieldDescription(), p.getKey(), cf.getCustomFieldType().getName(), cf.getCustomFieldSearcher());
         cfs.put(cf.getCustomFieldName(), field);
         if (cf.getFieldFilter() != null) {
            // Only definitions that carry a field filter get one. The field is found again by its
            // name, and its numeric id identifies it to the filter call.
            customFieldService.addFilterToUserPickerField(cf.getFieldFilter(), customFieldService.getCustomFieldByName(cf.getCustomFieldName()).getIdAsLong());
         }
      }
      // A new scheme and a new layout are created on every call. The layout is linked into the
      // scheme before any of its items are edited.
      FieldLayoutScheme fls = customFieldService.createFieldLayoutScheme(customFieldsDefinition.getCustomFieldLayoutSchemeName(), customFieldsDefinition.getCustomFieldLayoutSchemeDescription());
      FieldLayout flc = customFieldService.createFieldLayoutConfig(customFieldsDefinition.getCustomFieldLayoutName(), customFieldsDefinition.getCustomFieldLayoutDescription());
      customFieldService.assignFieldLayoutConfigToScheme(fls, flc.getId());

      // Walks every item of the new layout, system and custom fields alike. A definition matches
      // when its field name equals the item's field id, because compareTo returning 0 is plain
      // string equality. For example, a definition named "summary" matches the summary item. The
      // item's visibility becomes the inverse of hidden, and its required flag is copied. The
      // break makes the first matching definition win.
      for (FieldLayoutItem fli : flc.getFieldLayoutItems()) {
          //Fields without a definition are made optional
         boolean modified = false;
         for (FieldDefinition fd : customFieldsDefinition.getFieldDefinitionList()) {
            if (fli.getOrderableField().getId().compareTo(fd.getFieldName()) == 0) {
               customFieldService.setFieldLayoutItemVisibility(flc.getFieldLayoutItem(fd.getFieldName()), flc, !fd.isHidden());
               customFieldService.setFieldLayoutItemRequired(flc.getFieldLayoutItem(fd.getFieldName()), flc, fd.isRequired());
               modified = true;
               break;
            }
         }

         // An unmatched item is only made optional; its visibility is left as the new layout had
         // it.
         if (!modified) {
            customFieldService.setFieldLayoutItemRequired(fli, flc, false);
         }
      }

      //Apply hidden/required flags of the created custom fields
      for (CustomFieldDefinition cf : customFieldsDefinition.getCustomFieldDefinitionList()) {
         // Custom field items are addressed by the created field's id, not by the definition name.
         // These checks can only hide or require, so a false flag leaves whatever the previous
         // pass set.
         CustomField field = cfs.get(cf.getCustomFieldName());

         if (cf.isHidden()) {
            customFieldService.setFieldLayoutItemVisibility(flc.getFieldLayoutItem(field.getId()), flc, false);
         }

         if (cf.isRequired()) {
            customFieldService.setFieldLayoutItemRequired(flc.getFieldLayoutItem(field.getId()), flc, true);
         }
      }

      // Runs last, so its entries override both earlier passes. With the single priority entry
      // (hidden, not required), priority ends up hidden even if a field definition asked for it to
      // be visible. The Boolean flags are unboxed in the if tests, so an entry with a null flag
      // would throw NullPointerException.
      for (FieldScreenElement field : getFieldConfiguration()) {
         if (field.isHidden()) {
            customFieldService.setFieldLayoutItemVisibility(flc.getFieldLayoutItem(field.getName()), flc, false);
         }

         if (field.isRequired()) {
            customFieldService.setFieldLayoutItemRequired(flc.getFieldLayoutItem(field.getName()), flc, true);
         }
      }

      // The project receives the layout scheme only after every item in it has been configured.
      customFieldService.assignFieldLayoutSchemeToProject(p, fls.getId());


      // CustomFieldsDefinitionResult is a non-static inner class, so it must be created through
      // the definition instance.
      return customFieldsDefinition.new CustomFieldsDefinitionResult(cfs, fls, flc);
   }

   /**
    * Holds the fixed overrides for system fields that createCustomFieldConfiguration applies last.
    * A new list is built on each call, so nothing done to a returned list carries over to later
    * runs.
    */
   private List<FieldScreenElement> getFieldConfiguration() {
      List<FieldScreenElement> fieldList = new LinkedList<>();
      fieldList.add(new FieldScreenElement("priority", true, false));

      return fieldList;
   }


   /**
    * Looks up the named user and hands it to the workflow service together with the definition.
    * The scheme attached to the project is fetched again by the id of the result's assignable
    * scheme, rather than passing the assignable object itself.
    */
   public WorkflowDefinitionResult createWorkflowConfiguration(Project p, String user, WorkflowDefinition workflowDefinition) {
      ApplicationUser au = userManager.getUserByName(user);
      WorkflowDefinitionResult result = workflowService.createFromBuilder(au, workflowDefinition);
      workflowService.addSchemeToProject(p, workflowService.getWorkflowScheme(result.getAssignableWorkflowScheme().getId()));

      return result;
   }

   /**
    * IllegalStateException is unchecked, so declaring it does not force callers to catch it. The
    * new issue type is not added to any scheme here.
    */
   public IssueType createIssueType(String name, String description, Long avatarId) throws IllegalStateException {
      return issueTypesService.createNewIssueType(name, description, avatarId);
   }

   /**
    * Creates a new issue type scheme holding the definition's issue type ids and makes it the
    * project's scheme. The returned FieldConfigScheme is that new scheme.
    */
   public FieldConfigScheme createIssueTypeConfiguration(Project p, IssueTypeDefinition issueTypeDefinition) {
      FieldConfigScheme fcs = issueTypesService.createIssueTypeScheme(
              issueTypeDefinition.getIssueTypeSchemeName(),
              issueTypeDefinition.getIssueTypeSchemeDescription(),
              issueTypeDefinition.getIssueTypeIds());
      issueTypesService.assignIssueTypeSchemeToProject(p, fcs);
      return fcs;
   }

   /**
    * Returns field ids in screen order: four system fields, then the custom fields in the order
    * given, then attachment last. Two custom fields give a list of seven ids, and an empty list
    * gives five. Nothing is created or assigned.
    */
   public List<String> getScreenFieldConfiguration(List<CustomField> customFields) {
      List<String> fieldList = new LinkedList<>();
      fieldList.add("issuetype");
      fieldList.add("summary");
      fieldList.add("reporter");
      fieldList.add("security");
      for (CustomField cf : customFields) {
         fieldList.add(cf.getId());
      }

      fieldList.add("attachment");

      return fieldList;
   }


   /**
    * Only assigns an issue type screen scheme the caller has already built; nothing is created
    * here.
    */
   public void createScreenSchemeConfiguration(Project p, IssueTypeScreenScheme issueTypeScreenScheme) {
      screenService.assignSchemeToProject(p, issueTypeScreenScheme);
   }

   /**
    * Builds 29 grants in a fixed order and returns them without creating any scheme. Group names
    * come from the map, so a missing VmGroup key passes null as the group. Project role "10002" is
    * a fixed role id and is used as is.
    */
   public List<PermissionGrantInput> getBuildedPermissionGrantList(Map<VmGroup,String> groups) {
      List<PermissionGrantInput> permissionsList = new ArrayList<>();
      // A custom holder of type applicationRole with no parameter, named for any logged-in user.
      // It is used with the two-argument overload, which takes no holder parameter.
      PermissionHolderType anyLoggedUserPermission = CustomPermissionHolderType.permissionHolderType("applicationRole", null);

      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.PROJECT_ROLE,
              "10002", ProjectPermissions.BROWSE_PROJECTS));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.USERS), ProjectPermissions.BROWSE_PROJECTS));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.SUPERVISORS), ProjectPermissions.BROWSE_PROJECTS));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.HR), ProjectPermissions.BROWSE_PROJECTS));
      // The project lead holder carries no parameter, so null is passed.
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.PROJECT_LEAD,
              null, ProjectPermissions.BROWSE_PROJECTS));

      permissionsList.add(permissionService.createPermissionGrantInput(anyLoggedUserPermission,
              ProjectPermissions.VIEW_READONLY_WORKFLOW));
      permissionsList.add(permissionService.createPermissionGrantInput(anyLoggedUserPermission,
              ProjectPermissions.VIEW_VOTERS_AND_WATCHERS));
      permissionsList.add(permissionService.createPermissionGrantInput(anyLoggedUserPermission,
              ProjectPermissions.ASSIGNABLE_USER));

      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.PROJECT_ROLE,
              "10002", ProjectPermissions.ADMINISTER_PROJECTS));
      // ASSIGNABLE_USER ends up granted three times, as separate entries: to the logged-in user
      // holder, to anyone, and to the supervisors group.
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.ANYONE,
              null, ProjectPermissions.ASSIGNABLE_USER));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.SUPERVISORS), ProjectPermissions.ASSIGNABLE_USER));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.USERS), ProjectPermissions.CREATE_ISSUES));

      // Reporter and assignee holders carry no parameter, so they use the two-argument overload.
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.REPORTER,
              ProjectPermissions.EDIT_ISSUES));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.HR), ProjectPermissions.EDIT_ISSUES));

      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.REPORTER,
              ProjectPermissions.TRANSITION_ISSUES));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.ASSIGNEE,
              ProjectPermissions.TRANSITION_ISSUES));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.HR), ProjectPermissions.TRANSITION_ISSUES));

      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.PROJECT_ROLE,
              "10002", ProjectPermissions.MANAGE_WATCHERS));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.HR), ProjectPermissions.MODIFY_REPORTER));

      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.HR), ProjectPermissions.ADD_COMMENTS));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.REPORTER,
              ProjectPermissions.ADD_COMMENTS));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.ASSIGNEE,
              ProjectPermissions.ADD_COMMENTS));
      // For attachments, all three groups may create attachments and delete their own. Only HR
      // also gets the right to delete all attachments.
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.HR), ProjectPermissions.CREATE_ATTACHMENTS));
              
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.SUPERVISORS), ProjectPermissions.CREATE_ATTACHMENTS));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.USERS), ProjectPermissions.CREATE_ATTACHMENTS));

      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.HR), ProjectPermissions.DELETE_OWN_ATTACHMENTS));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.SUPERVISORS), ProjectPermissions.DELETE_OWN_ATTACHMENTS));
      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.USERS), ProjectPermissions.DELETE_OWN_ATTACHMENTS));

      permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP,
              groups.get(VmGroup.HR), ProjectPermissions.DELETE_ALL_ATTACHMENTS));

      return permissionsList;
   }

   /**
    * The scheme's name, description and grants all come from the definition, not from
    * getBuildedPermissionGrantList. The new scheme is assigned to the project by its id.
    */
   public void createPermissionSchemeConfiguration(Project p, PermissionDefinition permissionSchemeDefinition) {
      PermissionScheme ps = permissionService.createPermissionScheme(
              permissionSchemeDefinition.getSchemeName(),
              permissionSchemeDefinition.getSchemeDescription(),
              permissionSchemeDefinition.getPermissionGrantList());

      permissionService.assignPermissionSchemeToProject(p, ps.getId());
   }

   /**
    * Builds 51 entries: each of 17 events notifies the current assignee, the reporter and all
    * watchers, in that order. The second argument is null because none of these roles takes a
    * parameter. Nothing is attached to a scheme here.
    */
   public List<SchemeEntity> getBuildedNotificationEntitesList() {
      List<SchemeEntity> entityList = new ArrayList<>();

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_CREATED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_CREATED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_CREATED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_UPDATED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_UPDATED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_UPDATED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_ASSIGNED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_ASSIGNED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_ASSIGNED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_RESOLVED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_RESOLVED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_RESOLVED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_CLOSED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_CLOSED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_CLOSED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_COMMENTED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_COMMENTED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_COMMENTED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_COMMENT_EDITED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_COMMENT_EDITED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_COMMENT_EDITED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_COMMENT_DELETED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_COMMENT_DELETED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_COMMENT_DELETED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_REOPENED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_REOPENED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_REOPENED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_DELETED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_DELETED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_DELETED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_MOVED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_MOVED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_MOVED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.WORK_LOGGED_ON_ISSUE));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.WORK_LOGGED_ON_ISSUE));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.WORK_LOGGED_ON_ISSUE));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.WORK_STARTED_ON_ISSUE));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.WORK_STARTED_ON_ISSUE));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.WORK_STARTED_ON_ISSUE));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.WORK_STOPPED_ON_ISSUE));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.WORK_STOPPED_ON_ISSUE));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.WORK_STOPPED_ON_ISSUE));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_WORKLOG_UPDATED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_WORKLOG_UPDATED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_WORKLOG_UPDATED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.ISSUE_WORKLOG_DELETED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.ISSUE_WORKLOG_DELETED));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.ISSUE_WORKLOG_DELETED));

      entityList.add(notificationService.createSchemeEntity(NotificationRole.CURRENT_ASSIGNEE, null, NotificationEvent.GENERIC_EVENT));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.REPORTER, null, NotificationEvent.GENERIC_EVENT));
      entityList.add(notificationService.createSchemeEntity(NotificationRole.ALL_WATCHERS, null, NotificationEvent.GENERIC_EVENT));

      return entityList;
   }

   /**
    * Creates a new notification scheme from the definition's name, description and entity list,
    * then assigns that scheme object to the project.
    */
   public void createNotificationScheme(Project p, NotificationDefinition notificationDefinition) {
      Scheme s = notificationService.createNotificationScheme(
              notificationDefinition.getSchemeName(),
              notificationDefinition.getSchemeDescription(),
              notificationDefinition.getEntityList());

      notificationService.assignSchemeToProject(p, s);
   }

   /**
    * Passes the definition and the group name map through unchanged. Unlike the other scheme
    * methods, it takes no project and assigns the returned scheme to nothing.
    */
   public Scheme createIssueSecurityScheme(IssueSecurityDefinition issueSecurityDefinition, Map<VmGroup,String> groups ) {
      return issueSecurityService.createFromBuilder(issueSecurityDefinition, groups);
   }

   /**
    * These getters return the constructor-injected service instances, so callers can reach the
    * same services through this component.
    */
   public ProjectManager getProjectManager() {
      return projectManager;
   }

   public UserManager getUserManager() {
      return userManager;
   }

   public ProjectService getProjectService() {
      return projectService;
   }

   public WorkflowService getWorkflowService() {
      return workflowService;
   }

   public CustomFieldService getCustomFieldService() {
      return customFieldService;
   }

   public ScreenService getScreenService() {
      return screenService;
   }

   public PermissionService getPermissionService() {
      return permissionService;
   }

   public NotificationService getNotificationService() {
      return notificationService;
   }

   public IssueTypesService getIssueTypesService() {
      return issueTypesService;
   }

   public IssueSecurityService getIssueSecurityService() {
      return issueSecurityService;
   }

   /**
    * Holds one fixed field override that createCustomFieldConfiguration reads by name and flags.
    * As a non-static inner class, each instance is tied to the enclosing component.
    */
   private class FieldScreenElement {
      private String name;
      private Boolean hidden;
      private Boolean required;

      public FieldScreenElement(String name, Boolean hidden, Boolean required) {
         this.name = name;
         this.hidden = hidden;
         this.required = required;
      }

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      /**
       * Returns the boxed flag; the if test in createCustomFieldConfiguration unboxes it, so it
       * must not be null there.
       */
      public Boolean isHidden() {
         return hidden;
      }

      public void setHidden(Boolean hidden) {
         this.hidden = hidden;
      }

      /**
       * Same boxing rule as isHidden: the caller unboxes the result in an if test.
       */
      public Boolean isRequired() {
         return required;
      }

      public void setRequired(Boolean required) {
         this.required = required;
      }
   }

}
