/*
 * The plugin's configuration row: the vacation project, the mapped custom fields, groups and
 * schemes, and the general settings. The getters give the column names ConfigurationDAO writes
 * (getStartDateCfId is START_DATE_CF_ID). The table keeps its name across model versions, because
 * the model version 2 upgrade reads the rows the first version stored.
 */
package pl.com.tt.apdc.vacationmanager.configuration.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("Configuration")
public interface ConfigurationEntity extends Entity {

    /**
     * The project id as a string, e.g. "10200".
     */
    String getProjectId();
    void setProjectId(String projectId);

    Long getStartDateCfId();
    void setStartDateCfId(Long startDateCfId);

    Long getEndDateCfId();
    void setEndDateCfId(Long endDateCfId);

    /**
     * The used vacation days field.
     */
    Long getCalculatedDaysCfId();
    void setCalculatedDaysCfId(Long calculatedDaysCfId);

    Long getSupervisorCfId();
    void setSupervisorCfId(Long supervisorCfId);

    Long getCoveragePersonCfId();
    void setCoveragePersonCfId(Long coveragePersonCfId);

    Long getChartCfId();
    void setChartCfId(Long chartCfId);

    Long getCommentCfId();
    void setCommentCfId(Long commentCfId);

    /**
     * The group columns hold group names.
     */
    String getHrGroupId();
    void setHrGroupId(String hrGroupId);

    String getSupervisorGroupId();
    void setSupervisorGroupId(String supervisorGroupId);

    String getUserGroupId();
    void setUserGroupId(String userGroupId);

    Long getFieldConfigSchemeId();
    void setFieldConfigSchemeId(Long fieldConfigSchemeId);

    Long getIssueTypeScreenSchemeId();
    void setIssueTypeScreenSchemeId(Long issueTypeScreenSchemeId);

    Long getFieldScreenSchemeId();
    void setFieldScreenSchemeId(Long fieldScreenSchemeId);

    Long getFieldLayoutId();
    void setFieldLayoutId(Long fieldLayoutId);

    Long getFieldLayoutSchemeId();
    void setFieldLayoutSchemeId(Long fieldLayoutSchemeId);

    Boolean getAutomaticSummary();
    void setAutomaticSummary(Boolean automaticSummary);

    String getAutomaticSummaryText();
    void setAutomaticSummaryText(String automaticSummaryText);

    /**
     * The status id columns hold comma-separated lists made by CollectionUtils.listToString.
     */
    String getDocumentStatusesApprovedId();
    void setDocumentStatusesApprovedId(String documentStatusesApprovedId);

    String getDocumentStatusesClosedId();
    void setDocumentStatusesClosedId(String documentStatusesClosedId);

    Boolean getCanHrManageUsers();
    void setCanHrManageUsers(Boolean canHrManageUsers);

    Boolean getCanHrManageSupervisors();
    void setCanHrManageSupervisors(Boolean canHrManageSupervisors);

    Integer getJobTime();
    void setJobTime(Integer jobTime);

    Date getJobLastFireTime();
    void setJobLastFireTime(Date jobLastFireTime);

    Boolean getShowUserPickerWarning();
    void setShowUserPickerWarning(Boolean showUserPickerWarning);

    Integer getDefaultHolidaySchemeId();
    void setDefaultHolidaySchemeId(Integer defaultHolidaySchemeId);

    Integer getDefaultWorkweekSchemeId();
    void setDefaultWorkweekSchemeId(Integer defaultWorkweekSchemeId);
}
