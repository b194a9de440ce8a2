/*
 * Admin page action for the plugin's general settings. doExecute redirects to the initial-setup
 * page until the stored configuration reports done. On Save it copies the configuration,
 * overwrites only the settings whose request values were bound, stores the copy and reloads the
 * job runner. The getters read the stored configuration rather than the bound fields, so the page
 * always shows saved values. Separate commands recalculate all recurring vacations or delete all
 * plugin data. getConfigurationErrors, getUserGroups and getCustomFields supply the page with a
 * validation report and the configurable groups and fields.
 */
package pl.com.tt.apdc.vacationmanager.configuration.action;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationValidationService;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.job.UserVacationJob;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.db.dao.VacmanUserDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidaySchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao.WorkweekSchemeDAO;

public class ConfigureVacationManagerAction extends ActionSupport {

  /**
   * Compared case-insensitively with the submitted action and exposed to the page through
   * getSaveBtnVal.
   */
  private final String saveBtnVal = "Save";

  private final ConfigurationService configurationService;
  private final ConfigurationManagerService configurationManagerService;
  private final UserVacationJob userVacationJob;
  private final UserVacationManager userVacationManager;
  private final VacationKindService vacationKindService;
  private final VacationDocumentService vacationDocumentService;
  private final UserVacationDefinitionService userVacationDefinitionService;
  private final UserVacationInstanceService userVacationInstanceService;
  private final ConfigurationValidationService configurationValidationService;

  private final HolidayDataDAO holidayDataDAO;
  private final HolidaySchemeDAO holidaySchemeDAO;
  private final VacmanUserDAO vacmanUserDAO;
  private final WorkweekSchemeDAO workweekSchemeDAO;
  private final I18nHelper i18nHelper;

  /**
   * Request-bound inputs. Null means the value was not submitted, and the matching stored setting
   * is then left unchanged. Apart from justCreated, their getters never return these fields.
   */
  private Boolean autoSummary;
  private String autoSummaryText;
  private Boolean hrManageUsers;
  private Boolean hrManageSupervisors;
  private Integer jobTime;
  /**
   * Only held for the page during this request; doExecute never stores it.
   */
  private Boolean justCreated;
  private Boolean showUserPickerWarning;

  @Autowired
  public ConfigureVacationManagerAction(ConfigurationService configurationService,
                                        ConfigurationManagerService configurationManagerService,
                                        UserVacationJob userVacationJob,
                                        UserVacationManager userVacationManager,
                                        VacationKindService vacationKindService,
                                        VacationDocumentService vacationDocumentService,
                                        UserVacationDefinitionService userVacationDefinitionService,
                                        UserVacationInstanceService userVacationInstanceService,
                                        ConfigurationValidationService configurationValidationService,
                                        HolidayDataDAO holidayDataDAO,
                                        HolidaySchemeDAO holidaySchemeDAO,
                                        VacmanUserDAO vacmanUserDAO,
                                        WorkweekSchemeDAO workweekSchemeDAO,
                                        @ComponentImport I18nHelper i18nHelper) {
    this.configurationService = configurationService;
    this.configurationManagerService = configurationManagerService;
    this.userVacationJob = userVacationJob;
    this.userVacationManager = userVacationManager;
    this.vacationKindService = vacationKindService;
    this.vacationDocumentService = vacationDocumentService;
    this.userVacationDefinitionService = userVacationDefinitionService;
    this.userVacationInstanceService = userVacationInstanceService;
    this.configurationValidationService = configurationValidationService;
    this.holidayDataDAO = holidayDataDAO;
    this.holidaySchemeDAO = holidaySchemeDAO;
    this.vacmanUserDAO = vacmanUserDAO;
    this.workweekSchemeDAO = workweekSchemeDAO;
    this.i18nHelper = i18nHelper;
  }

  @Override
  public boolean hasPermissionsToView() {
    return this.isAdmin();
  }

  @Override
  protected String doExecute() throws Exception {
    // This check comes before the Save branch, so nothing can be saved until the initial setup is
    // done.
    if (!configurationService.getConfiguration().isDone()) {
      return getRedirect("VacationManager.InitProject!default.jspa");
    }

    if (this.getAction() != null && this.getAction().compareToIgnoreCase(saveBtnVal) == 0) {
      ConfigurationBean updatedConfig = new ConfigurationBean(configurationService.getConfiguration());
      if (autoSummary != null) {
        updatedConfig.setAutomaticSummary(autoSummary);
      }
      // Blank input keeps the old text: "   " trims to length 0 and is skipped. Non-blank text is
      // stored as submitted, without trimming.
      if (autoSummaryText != null && autoSummaryText.trim().length() > 0) {
        updatedConfig.setAutomaticSummaryText(autoSummaryText);
      }
      if (hrManageUsers != null) {
        updatedConfig.setCanHrManageUsers(hrManageUsers);
      }
      if (hrManageSupervisors != null) {
        updatedConfig.setCanHrManageSupervisors(hrManageSupervisors);
      }
      if (jobTime != null) {
        updatedConfig.setJobTime(jobTime);
      }
      if (showUserPickerWarning != null) {
        updatedConfig.setShowUserPickerWarning(showUserPickerWarning);
      }
      configurationManagerService.put(updatedConfig);
      // Runs after every save, even when jobTime was not submitted.
      userVacationJob.reloadJobRunner();
    }
    return SUCCESS;
  }

  /**
   * Recomputes every recurring vacation through UserVacationManager, then redirects back to the
   * configuration page instead of rendering a view.
   */
  public String doRecalculateVacations() {
    userVacationManager.updateAllRecurringVacations();
    return getRedirect("VacationManager.ConfigureVacationManager.jspa");
  }

  public String doClearConfiguration() {
    // Re-checks admin rights inside the command. Without them it returns SUCCESS and deletes
    // nothing.
    if (this.hasPermissionsToView()) {
      // Removes user records, holiday data and schemes, workweek schemes, documents, vacation
      // instances, definitions and kinds, in that order. The configuration itself is deleted last,
      // after which the user is sent to the marketplace page.
      vacmanUserDAO.deleteAll();
      holidayDataDAO.deleteAll();
      holidaySchemeDAO.deleteAll();
      workweekSchemeDAO.deleteAll();
      vacationDocumentService.deleteAll();
      userVacationInstanceService.deleteAll();
      userVacationDefinitionService.deleteAll();
      vacationKindService.deleteAll();
      configurationManagerService.delete();
      return getRedirect("/plugins/servlet/upm/marketplace/featured");
    }
    return SUCCESS;
  }

  @Override
  protected void doValidation() {
    // Adds no field checks of its own beyond whatever the base class performs.
    super.doValidation();
  }

  public Boolean getAutoSummary() {
    // Reads the stored setting, not the bound autoSummary, so an unsaved submission is never
    // echoed back.
    return configurationService.getConfiguration().getAutomaticSummary();
  }

  public void setAutoSummary(Boolean autoSummary) {
    this.autoSummary = autoSummary;
  }

  public String getAutoSummaryText() {
    return configurationService.getConfiguration().getAutomaticSummaryText();
  }

  public void setAutoSummaryText(String autoSummaryText) {
    this.autoSummaryText = autoSummaryText;
  }

  public Boolean getHrManageUsers() {
    return configurationService.getConfiguration().getCanHrManageUsers();
  }

  public void setHrManageUsers(Boolean hrManageUsers) {
    this.hrManageUsers = hrManageUsers;
  }

  public Boolean getHrManageSupervisors() {
    return configurationService.getConfiguration().getCanHrManageSupervisors();
  }

  public void setHrManageSupervisors(Boolean hrManageSupervisors) {
    this.hrManageSupervisors = hrManageSupervisors;
  }

  public String getSaveBtnVal() {
    return saveBtnVal;
  }

  public Integer getJobTime() {
    return configurationService.getConfiguration().getJobTime();
  }

  public void setJobTime(Integer jobTime) {
    this.jobTime = jobTime;
  }

  public void setJustCreated(Boolean justCreated) {
    this.justCreated = justCreated;
  }

  public Boolean getJustCreated() {
    return justCreated;
  }

  public Date getJobLastFireTime() {
    // The stored last fire time is converted by DateConverter for display.
    return DateConverter.toDate(configurationService.getConfiguration().getJobLastFireTime());
  }

  public Boolean getShowUserPickerWarning() {
    return configurationService.getConfiguration().getShowUserPickerWarning();
  }

  public void setShowUserPickerWarning(Boolean showUserPickerWarning) {
    this.showUserPickerWarning = showUserPickerWarning;
  }

  /**
   * Collects project errors, then issue-type errors, then field errors, in that order. Only the
   * field errors get the localized "more info" hint appended after a space.
   */
  public Collection<String> getConfigurationErrors() {
    Collection<String> errors = new LinkedList<>();
    errors.addAll(configurationValidationService.getProjectConfigurationErrors());
    errors.addAll(configurationValidationService.getIssueTypesConfigurationErrors());
    errors.addAll(configurationValidationService.getFieldsConfigurationErrors()
                                                .stream()
                                                .map(error -> error + " " + i18nHelper.getText("vacationmanager.action.error.cf.not.exists.more.info"))
                                                .collect(Collectors.toList()));
    return errors;
  }

  public Map<VmGroup, Group> getUserGroups() {
    // LinkedHashMap keeps the enum declaration order, so the page lists groups in a stable order.
    // Groups that are not configurable are left out.
    Map<VmGroup, Group> groups = new LinkedHashMap<>();
    for (VmGroup group : VmGroup.values()) {
      if (group.isConfigurable())
      {
        groups.put(group, configurationService.getConfiguration().getGroup(group));
      }
    }
    return groups;
  }

  public Map<VmField, CustomField> getCustomFields() {
    // Same pattern as getUserGroups: the configurable fields in enum order, each mapped to the
    // custom field the stored configuration returns for it.
    Map<VmField, CustomField> fields = new LinkedHashMap<>();
    for (VmField field : VmField.values()) {
      if (field.isConfigurable())
      {
        fields.put(field, configurationService.getConfiguration().getField(field));
      }
    }
    return fields;
  }
  
}
