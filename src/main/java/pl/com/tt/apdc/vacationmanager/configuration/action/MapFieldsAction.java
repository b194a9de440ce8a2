/*
 * Page action, restricted by isAdmin(), that maps each vacation role to a Jira custom field:
 * chart, comment, start date, end date, supervisor, coverage person and used vacation days. When
 * the request's action equals the save label, the seven submitted ids go into the field map of a
 * ConfigurationBean built from the current configuration. That bean is passed to
 * ConfigurationManagerService, and the user is redirected to
 * VacationManager.ConfigureVacationManager.jspa. Any other request just renders the view. The id
 * getters read the stored configuration rather than the submitted values, and the type-filtered
 * lists supply candidate fields of each kind.
 */
package pl.com.tt.apdc.vacationmanager.configuration.action;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.customfield.service.CustomFieldSearchService;

public class MapFieldsAction extends ActionSupport {
    /**
     * Label that marks a save request. doExecute compares it ignoring case, so "save" or "SAVE"
     * also count, and getSaveBtnVal exposes the same text.
     */
    private final String saveBtnVal="Save";

    private final CustomFieldManager customFieldManager;

    private final ConfigurationService configurationService;

    private final ConfigurationManagerService configurationManagerService;
    
    private final CustomFieldSearchService customFieldSearchService;
    
    /**
     * Ids from the request, filled only by the setters and read only in doExecute. A parameter
     * that is absent stays null and is saved as null for its role.
     */
    private Long cfChartId;
    private Long cfCommentId;
    private Long cfStartDateId;
    private Long cfEndDateId;
    private Long cfSupervisorId;
    private Long cfCoveragePersonId;
    private Long cfUsedVacationDaysId;
    private String action;

    @Autowired
    public MapFieldsAction(@ComponentImport CustomFieldManager customFieldManager, ConfigurationService configurationService,
                           ConfigurationManagerService configurationManagerService, CustomFieldSearchService customFieldSearchService) {
        this.customFieldManager = customFieldManager;
        this.configurationService = configurationService;
        this.configurationManagerService = configurationManagerService;
        this.customFieldSearchService = customFieldSearchService;
    }

    @Override
    public boolean hasPermissionsToView() {
        // Viewing is permitted exactly when isAdmin() returns true.
        return isAdmin();
    }

    @Override
    protected String doExecute() throws Exception {
        // A null action, or any value other than the save label, skips saving and falls through to
        // "success".
        if (getAction() != null && getAction().compareToIgnoreCase(saveBtnVal) == 0) {
            // Only the field map is set on this bean. Every other setting comes from the current
            // configuration through this constructor.
            ConfigurationBean updatedConfig = new ConfigurationBean(configurationService.getConfiguration());
            Map<VmField, Long> fields = new HashMap<>();
            fields.put(VmField.CHART, cfChartId);
            fields.put(VmField.COMMENT, cfCommentId);
            fields.put(VmField.START_DATE, cfStartDateId);
            fields.put(VmField.END_DATE, cfEndDateId);
            fields.put(VmField.SUPERVISOR, cfSupervisorId);
            fields.put(VmField.COVERER, cfCoveragePersonId);
            fields.put(VmField.USED_VACATION_DAYS, cfUsedVacationDaysId);
            // The map always holds all seven roles, so every role is written on each save,
            // including those left null.
            updatedConfig.setFields(fields);
            configurationManagerService.put(updatedConfig);
            // After saving, the user goes to the main configuration page instead of seeing this
            // form rendered again.
            return getRedirect("VacationManager.ConfigureVacationManager.jspa");
        }

        return "success";
    }

    public List<CustomField> getCustomFields() {
        return customFieldManager.getCustomFieldObjects(null, "-4");
    }

    /**
     * Each of these getters returns the id from the stored configuration, not the value its setter
     * received, so the form shows what was last saved.
     */
    public Long getCfChartId() {
        return configurationService.getConfiguration().getFieldId(VmField.CHART);
    }

    public void setCfChartId(Long cfChartId) {
        this.cfChartId = cfChartId;
    }

    public Long getCfCommentId() {
        return configurationService.getConfiguration().getFieldId(VmField.COMMENT);
    }

    public void setCfCommentId(Long cfCommentId) {
        this.cfCommentId = cfCommentId;
    }

    public Long getCfStartDateId() {
        return configurationService.getConfiguration().getFieldId(VmField.START_DATE);
    }

    public void setCfStartDateId(Long cfStartDateId) {
        this.cfStartDateId = cfStartDateId;
    }

    public Long getCfEndDateId() {
        return configurationService.getConfiguration().getFieldId(VmField.END_DATE);
    }

    public void setCfEndDateId(Long cfEndDateId) {
        this.cfEndDateId = cfEndDateId;
    }

    public Long getCfSupervisorId() {
        return configurationService.getConfiguration().getFieldId(VmField.SUPERVISOR);
    }

    public void setCfSupervisorId(Long cfSupervisorId) {
        this.cfSupervisorId = cfSupervisorId;
    }

    public Long getCfCoveragePersonId() {
        return configurationService.getConfiguration().getFieldId(VmField.COVERER);
    }

    public void setCfCoveragePersonId(Long cfCoveragePersonId) {
        this.cfCoveragePersonId = cfCoveragePersonId;
    }

    public Long getCfUsedVacationDaysId() {
        return configurationService.getConfiguration().getFieldId(VmField.USED_VACATION_DAYS);
    }

    public void setCfUsedVacationDaysId(Long cfUsedVacationDaysId) {
        this.cfUsedVacationDaysId = cfUsedVacationDaysId;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    public String getSaveBtnVal() {
        return saveBtnVal;
    }
    
    /**
     * Each of these lists asks CustomFieldSearchService for the custom fields of one type: date
     * pickers, the vacation days chart type, numbers, user pickers and text areas.
     */
    public List<CustomField>getDatePickerCustomFields()
    {
        return customFieldSearchService.getAllFieldsWithType(CustomFieldSearchService.CustomFieldTypeDefinition.DATE_PICKER);
    }
    
    public List<CustomField>getChartCustomFields()
    {
    	return customFieldSearchService.getAllFieldsWithType(CustomFieldSearchService.CustomFieldTypeDefinition.VM_DAYS_CHART);
    }
    
    public List<CustomField>getNumberCustomFields()
    {
        return customFieldSearchService.getAllFieldsWithType(CustomFieldSearchService.CustomFieldTypeDefinition.NUMBER);
    }
    
    public List<CustomField>getUserPickerCustomFields()
    {
        return customFieldSearchService.getAllFieldsWithType(CustomFieldSearchService.CustomFieldTypeDefinition.USER_PICKER);
    }
    
    public List<CustomField>getTextAreaCustomFields()
    {
        return customFieldSearchService.getAllFieldsWithType(CustomFieldSearchService.CustomFieldTypeDefinition.TEXT_AREA);
    }
    
}
