/*
 * Stores plugin configuration rows through ActiveObjects as ConfigurationEntity records. create
 * inserts a row from a ConfigurationBean, and update loads the row with the bean's id and
 * overwrites it with the same values. The remaining methods read or remove rows by id, or all rows
 * at once. Each entry of the bean's field, group and scheme maps gets its own column, and the two
 * status-id lists are flattened to strings with CollectionUtils.listToString. Both create and
 * update write the same columns, so adding a setting means changing both.
 */
package pl.com.tt.apdc.vacationmanager.configuration.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;

import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;

@Named
public class ConfigurationDAO {
    private final ActiveObjects activeObjects;

    @Inject
    public ConfigurationDAO(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * Inserts a new row, and the bean's id is not passed. A role missing from the bean's field,
     * group or scheme map gives null for that column. A null project id stays null rather than
     * becoming text; otherwise it is stored as a string, e.g. 10000 becomes "10000".
     */
    public ConfigurationEntity create(ConfigurationBean bean) {
        // Column names must match the entity's. USED_VACATION_DAYS is stored in
        // CALCULATED_DAYS_CF_ID, and update writes the same role with setCalculatedDaysCfId.
        return activeObjects.create(ConfigurationEntity.class,
                new DBParam("PROJECT_ID", bean.getProjectId() == null ? null : bean.getProjectId().toString()),
                new DBParam("START_DATE_CF_ID", bean.getFields().get(VmField.START_DATE)),
                new DBParam("END_DATE_CF_ID", bean.getFields().get(VmField.END_DATE)),
                new DBParam("CALCULATED_DAYS_CF_ID", bean.getFields().get(VmField.USED_VACATION_DAYS)),
                new DBParam("SUPERVISOR_CF_ID", bean.getFields().get(VmField.SUPERVISOR)),
                new DBParam("COVERAGE_PERSON_CF_ID", bean.getFields().get(VmField.COVERER)),
                new DBParam("CHART_CF_ID", bean.getFields().get(VmField.CHART)),
                new DBParam("COMMENT_CF_ID", bean.getFields().get(VmField.COMMENT)),
                new DBParam("HR_GROUP_ID", bean.getGroups().get(VmGroup.HR)),
                new DBParam("SUPERVISOR_GROUP_ID", bean.getGroups().get(VmGroup.SUPERVISORS)),
                new DBParam("USER_GROUP_ID", bean.getGroups().get(VmGroup.USERS)),
                new DBParam("FIELD_CONFIG_SCHEME_ID", bean.getSchemes().get(VmScheme.FIELD_CONFIG_SCHEME)),
                new DBParam("ISSUE_TYPE_SCREEN_SCHEME_ID", bean.getSchemes().get(VmScheme.ISSUE_TYPE_SCREEN_SCHEME)),
                new DBParam("FIELD_SCREEN_SCHEME_ID", bean.getSchemes().get(VmScheme.FIELD_SCREEN_SCHEME)),
                new DBParam("FIELD_LAYOUT_ID", bean.getSchemes().get(VmScheme.FIELD_LAYOUT)),
                new DBParam("FIELD_LAYOUT_SCHEME_ID", bean.getSchemes().get(VmScheme.FIELD_LAYOUT_SCHEME)),
                new DBParam("AUTOMATIC_SUMMARY", bean.getAutomaticSummary()),
                new DBParam("AUTOMATIC_SUMMARY_TEXT", bean.getAutomaticSummaryText()),
                new DBParam("DOCUMENT_STATUSES_APPROVED_ID", 
                		CollectionUtils.listToString(bean.getDocumentStatusesApprovedIds())),
                new DBParam("DOCUMENT_STATUSES_CLOSED_ID", 
                		CollectionUtils.listToString(bean.getDocumentStatusesClosedIds())),
                new DBParam("CAN_HR_MANAGE_USERS", bean.getCanHrManageUsers()),
                new DBParam("CAN_HR_MANAGE_SUPERVISORS", bean.getCanHrManageSupervisors()),
                new DBParam("JOB_TIME", bean.getJobTime()),
                new DBParam("JOB_LAST_FIRE_TIME", bean.getJobLastFireTime()),
                new DBParam("SHOW_USER_PICKER_WARNING", bean.getShowUserPickerWarning()),
                new DBParam("DEFAULT_HOLIDAY_SCHEME_ID", bean.getDefaultHolidaySchemeId()),
                new DBParam("DEFAULT_WORKWEEK_SCHEME_ID", bean.getDefaultWorkweekSchemeId())
        );
    }

    /**
     * Overwrites every stored column of an existing row from the bean and returns that row. It
     * returns null without writing when no row has the bean's id. A role missing from the bean
     * sets its stored id to null, just as create would.
     */
    public ConfigurationEntity update(ConfigurationBean bean) {
        ConfigurationEntity entity = getById(bean.getId());
        if (entity == null) {
            return null;
        }

        entity.setProjectId(bean.getProjectId() != null ? bean.getProjectId().toString() : null);
        entity.setStartDateCfId(bean.getFields().get(VmField.START_DATE));
        entity.setEndDateCfId(bean.getFields().get(VmField.END_DATE));
        entity.setCalculatedDaysCfId(bean.getFields().get(VmField.USED_VACATION_DAYS));
        entity.setSupervisorCfId(bean.getFields().get(VmField.SUPERVISOR));
        entity.setCoveragePersonCfId(bean.getFields().get(VmField.COVERER));
        entity.setChartCfId(bean.getFields().get(VmField.CHART));
        entity.setCommentCfId(bean.getFields().get(VmField.COMMENT));
        entity.setHrGroupId(bean.getGroups().get(VmGroup.HR));
        entity.setSupervisorGroupId(bean.getGroups().get(VmGroup.SUPERVISORS));
        entity.setUserGroupId(bean.getGroups().get(VmGroup.USERS));
        entity.setFieldConfigSchemeId(bean.getSchemes().get(VmScheme.FIELD_CONFIG_SCHEME));
        entity.setIssueTypeScreenSchemeId(bean.getSchemes().get(VmScheme.ISSUE_TYPE_SCREEN_SCHEME));
        entity.setFieldScreenSchemeId(bean.getSchemes().get(VmScheme.FIELD_SCREEN_SCHEME));
        entity.setFieldLayoutId(bean.getSchemes().get(VmScheme.FIELD_LAYOUT));
        entity.setFieldLayoutSchemeId(bean.getSchemes().get(VmScheme.FIELD_LAYOUT_SCHEME));
        entity.setAutomaticSummary(bean.getAutomaticSummary());
        entity.setAutomaticSummaryText(bean.getAutomaticSummaryText());
        // Id lists are flattened the same way create does, so a row holds them in one form
        // whichever method wrote it.
        entity.setDocumentStatusesApprovedId(CollectionUtils.listToString(bean.getDocumentStatusesApprovedIds()));
        entity.setDocumentStatusesClosedId(CollectionUtils.listToString(bean.getDocumentStatusesClosedIds()));
        entity.setCanHrManageUsers(bean.getCanHrManageUsers());
        entity.setCanHrManageSupervisors(bean.getCanHrManageSupervisors());
        entity.setJobTime(bean.getJobTime());
        entity.setJobLastFireTime(bean.getJobLastFireTime());
        entity.setShowUserPickerWarning(bean.getShowUserPickerWarning());
        entity.setDefaultHolidaySchemeId(bean.getDefaultHolidaySchemeId());
        entity.setDefaultWorkweekSchemeId(bean.getDefaultWorkweekSchemeId());
        // The setters only change the entity in memory. save() writes them to the database, and
        // without it the update would be lost.
        entity.save();

        return entity;
    }

    /**
     * Returns every configuration row as an array.
     */
    public ConfigurationEntity[] getAll() {
        return activeObjects.find(ConfigurationEntity.class);
    }

    /**
     * Returns null when no row has this id. update and delete rely on that to report a missing
     * row.
     */
    public ConfigurationEntity getById(Integer id) {
        return activeObjects.get(ConfigurationEntity.class, id);
    }

    /**
     * Returns false when the row does not exist and true after deleting it, so callers can tell
     * the two cases apart.
     */
    public boolean delete(Integer id) {
        ConfigurationEntity entity = getById(id);
        if (entity == null) {
            return false;
        }

        activeObjects.delete(entity);

        return true;
    }

    /**
     * Removes every configuration row in one delete call, passing the whole array returned by
     * find.
     */
    public void deleteAll() {
        activeObjects.delete(activeObjects.find(ConfigurationEntity.class));
    }
}
