/*
 * Admin-only web action for reassigning the Vacation Manager's users, supervisors and HR groups.
 * When the submitted action equals "Save" (case-insensitive), doValidation records an error for
 * each group that is null or unknown to Jira's GroupManager. doExecute then writes the three names
 * into a copy of the stored configuration and, unless modifyScheme is false, rebuilds the
 * project's issue security and permission schemes. It then limits the supervisor user-picker field
 * to the supervisors group and redirects to the main configuration page. The later steps read the
 * groups back through configurationService rather than from this action's fields, so they depend
 * on the save running first.
 */
package pl.com.tt.apdc.vacationmanager.configuration.action;

import com.atlassian.jira.issue.security.IssueSecurityLevel;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.initialsetup.CreateVacationManagerConfiguration;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.CustomFieldService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueSecurityDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.PermissionDefinition;

public class ConfigureGroups extends ActionSupport {

  /**
   * Compared case-insensitively with the submitted action, and exposed through getSaveBtnVal so
   * the page can submit the same value.
   */
  private final String saveBtnVal = "Save";

  private final ConfigurationService configurationService;
  private final ConfigurationManagerService configurationManagerService;
  private final GroupManager groupManager;
  private final CreateVacationManagerConfiguration createVacationManagerConfiguration;
  private final PermissionSchemeManager permissionSchemeManager;
  private final CustomFieldService customFieldService;
  private final I18nHelper i18nHelper;

  /**
   * Request-bound group names. They stay null until the form binds them; validation treats null as
   * a missing group, and the getters treat it as "show the stored name".
   */
  private String groupUsers;
  private String groupSupervisors;
  private String groupHr;
  /**
   * Defaults to true, so both schemes are rebuilt on every save unless the request explicitly sets
   * this to false.
   */
  private Boolean modifyScheme = true;

  @Autowired
  public ConfigureGroups(ConfigurationService configurationService,
      ConfigurationManagerService configurationManagerService,
      GroupManager groupManager,
      CreateVacationManagerConfiguration createVacationManagerConfiguration,
      @ComponentImport PermissionSchemeManager permissionSchemeManager,
      @ComponentImport CustomFieldService customFieldService,
      @ComponentImport I18nHelper i18nHelper) {
    this.configurationService = configurationService;
    this.configurationManagerService = configurationManagerService;
    this.groupManager = groupManager;
    this.createVacationManagerConfiguration = createVacationManagerConfiguration;
    this.permissionSchemeManager = permissionSchemeManager;
    this.customFieldService = customFieldService;
    this.i18nHelper = i18nHelper;
  }

  @Override
  public boolean hasPermissionsToView() {
    // Only administrators may view or submit this page.
    if (this.isAdmin()) {
      return true;
    }
    return false;
  }

  @Override
  protected String doExecute() throws Exception {
    // Any action other than Save skips all updates and just renders the page.
    if (this.getAction() != null && this.getAction().compareToIgnoreCase(saveBtnVal) == 0) {
      updateConfigurationGroups();
      if (modifyScheme) {
        updateSchemes();
      }
      // Runs whether or not the schemes were rebuilt, so the supervisor field filter always
      // follows the saved supervisors group.
      updateCustomFields();
      return getRedirect("VacationManager.ConfigureVacationManager.jspa");
    }
    return SUCCESS;
  }

  @Override
  protected void doValidation() {
    if (this.getAction() != null && this.getAction().equalsIgnoreCase(saveBtnVal)) {
      // Each group is checked on its own and under its own error key, so one submission can report
      // all three failures beside their fields.
      if (groupUsers == null || !groupManager.groupExists(groupUsers)) {
        getErrors().put("groupUsersValidator", i18nHelper.getText("vacationmanager.action.error.group.not.exists"));
      }
      if (groupSupervisors == null || !groupManager.groupExists(groupSupervisors)) {
        getErrors().put("groupSupervisorsValidator", i18nHelper.getText("vacationmanager.action.error.group.not.exists"));
      }
      if (groupHr == null || !groupManager.groupExists(groupHr)) {
        getErrors().put("groupHrValidator", i18nHelper.getText("vacationmanager.action.error.group.not.exists"));
      }
    }
  }

  /**
   * Builds a new issue security scheme named after the project key. Its single default level
   * grants assignee, reporter and the HR group, and the scheme is created against the currently
   * stored groups. The scheme is then assigned to the project together with a map that moves every
   * level of the old scheme onto that one level.
   */
  private void updateProjectSecurityScheme() {
    Project project = configurationService.getConfiguration().getProject();

    IssueSecurityDefinition issueSecurityDefinition =
        new IssueSecurityDefinition(i18nHelper.getText("vacationmanager.initialsetup.issue.security.scheme.name", project.getKey()),
                                    i18nHelper.getText("vacationmanager.default.security.scheme.description"));
    // This level name must match the name looked up in mapOldSchemeSecurityLevelsToNew, or the
    // lookup there finds a different level or none.
    issueSecurityDefinition.addSecurityLevel("User, Supervisor and HR admins", "Default Vacation Manager plugin Security Scheme").setDefaultLevel()
                           .addRole(IssueSecurityDefinition.IssueSecurityRole.USER_ASSIGNEE)
                           .addRole(IssueSecurityDefinition.IssueSecurityRole.USER_REPORTER)
                           .addRole(IssueSecurityDefinition.IssueSecurityRole.GROUP_HR);
    Scheme schemeCreated = createVacationManagerConfiguration.createIssueSecurityScheme(issueSecurityDefinition, configurationService.getConfiguration().getGroups());
    // The old scheme id is read from getSchemeIdFor(project) while the arguments are evaluated,
    // which is before the assignment runs, so it still names the scheme being replaced.
    createVacationManagerConfiguration.getIssueSecurityService()
                                      .assignSecuritySchemeToProject(project, schemeCreated,
                                                                     mapOldSchemeSecurityLevelsToNew(createVacationManagerConfiguration.getIssueSecurityService()
                                                                                                                                       .getIssueSecuritySchemeManager()
                                                                                                                                       .getSchemeIdFor(project),
                                                                                                     schemeCreated.getId()));
  }

  /**
   * Maps every level id of the old scheme to the id of the single level in the new scheme. For
   * example, old levels 10 and 11 with new level 42 give {10→42, 11→42}. An old scheme with no
   * levels yields an empty map.
   */
  private Map<Long, Long> mapOldSchemeSecurityLevelsToNew(Long oldSchemeId, Long newSchemeId) {
    Map<Long, Long> map = new HashMap<>();
    List<IssueSecurityLevel> securityLevels =
        createVacationManagerConfiguration.getIssueSecurityService()
                                          .getIssueSecurityLevelManager()
                                          .getIssueSecurityLevels(oldSchemeId);
    for (IssueSecurityLevel securityLevel : securityLevels) {
      // The new level is looked up again on each iteration; the result is the same every time
      // because the name and scheme id do not change.
      map.put(securityLevel.getId(),
              createVacationManagerConfiguration.getIssueSecurityService()
                                                .getIssueSecurityLevelManager()
                                                .getSecurityLevelByNameAndSchema("User, Supervisor and HR admins",
                                                                                 newSchemeId)
                                                .getId());
    }
    return map;
  }

  private void updateConfigurationGroups() {
    // The copy keeps every other setting; only the group map is set from the three submitted
    // names.
    ConfigurationBean updatedConfig = new ConfigurationBean(configurationService.getConfiguration());
    Map<VmGroup, String> newGroups = new HashMap<>();
    newGroups.put(VmGroup.USERS, groupUsers);
    newGroups.put(VmGroup.SUPERVISORS, groupSupervisors);
    newGroups.put(VmGroup.HR, groupHr);
    updatedConfig.setGroups(newGroups);
    configurationManagerService.put(updatedConfig);
  }

  private void updateProjectPermissionScheme() {
    Project project = configurationService.getConfiguration().getProject();

    // Existing permission schemes are detached from the project before the new one is created and
    // attached.
    permissionSchemeManager.removeSchemesFromProject(project);

    PermissionDefinition pd =
        new PermissionDefinition(i18nHelper.getText("vacationmanager.initialsetup.permission.scheme.name", project.getKey()),
                                 i18nHelper.getText("vacationmanager.default.permission.scheme.description"));

    // Grants are built from the groups just saved, so the permission scheme reflects the new group
    // choices.
    pd.setPermissionGrantList(createVacationManagerConfiguration.getBuildedPermissionGrantList(configurationService.getConfiguration().getGroups()));

    createVacationManagerConfiguration.createPermissionSchemeConfiguration(project, pd);
  }

  private void updateSchemes() {
    updateProjectSecurityScheme();
    updateProjectPermissionScheme();
  }
  
  /**
   * Builds an enabled user-picker filter that allows only the stored supervisors group, and
   * applies it to the custom field whose id is configured for VmField.SUPERVISOR.
   */
  private void updateCustomFields() {
    Long cfSupervisorId = this.configurationService.getConfiguration().getFieldId(VmField.SUPERVISOR);

    CustomFieldsDefinition.CustomFieldDefinition.FieldFilter fieldFilter = new CustomFieldsDefinition()
      .addCustomField(null, null, null)
      .defineFieldFilter()
      .addGroup(this.configurationService.getConfiguration().getGroupName(VmGroup.SUPERVISORS))
      .setEnabled(true);

    customFieldService.addFilterToUserPickerField(fieldFilter, cfSupervisorId);
  }
  
  public String getGroupUsers() {
    // A bound value wins over the stored one, so a submitted name, including one that failed
    // validation, is shown back on the page.
    return this.groupUsers != null? this.groupUsers: this.configurationService.getConfiguration().getGroupName(VmGroup.USERS);
  }

  public void setGroupUsers(String groupUsers) {
    this.groupUsers = groupUsers;
  }

  public String getGroupSupervisors() {
    return this.groupSupervisors != null? this.groupSupervisors: this.configurationService.getConfiguration().getGroupName(VmGroup.SUPERVISORS);
  }

  public void setGroupSupervisors(String groupSupervisors) {
    this.groupSupervisors = groupSupervisors;
  }

  public String getGroupHr() {
    return this.groupHr != null? this.groupHr: this.configurationService.getConfiguration().getGroupName(VmGroup.HR);
  }

  public void setGroupHr(String groupHr) {
    this.groupHr = groupHr;
  }

  public String getSaveBtnVal() {
    return saveBtnVal;
  }

  public Boolean getModifyScheme() {
    return modifyScheme;
  }

  public void setModifyScheme(Boolean modifyScheme) {
    this.modifyScheme = modifyScheme;
  }
}
