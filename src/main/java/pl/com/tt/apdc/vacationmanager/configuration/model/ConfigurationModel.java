/*
 * Read view of the plugin configuration, built by ConfigurationService from the stored row, or
 * empty when nothing is stored yet. Host objects (project, custom fields, groups) and the default
 * schemes are looked up when asked for; an unset or missing one gives null.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.groups.GroupManager;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;

import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

/**
 * Lombok makes a public getter for each field not marked AccessLevel.NONE. The three maps come
 * back as the live HashMaps, so a caller that changes one changes this model too.
 */
@Getter
public class ConfigurationModel {
    /**
     * Holds the ActiveObjects ID of the row that was read. It stays null for the empty
     * configuration.
     */
    private Integer id;
    /**
     * Parsed from the stored string, so "10200" becomes 10200L. A stored value that is not a
     * number makes Long.valueOf throw NumberFormatException here in the constructor.
     */
    private Long projectId;
    // Maps hold only the entries that are set; lists are never null.
    private final Map<VmGroup, String> groups = new HashMap<>();
    private final Map<VmField, Long> fields = new HashMap<>();
    private final Map<VmScheme, Long> schemes = new HashMap<>();
    private List<String> documentStatusesApprovedIds = new ArrayList<>();
    private List<String> documentStatusesClosedIds = new ArrayList<>();
    private Integer jobTime;
    private LocalDateTime jobLastFireTime;
    private Boolean showUserPickerWarning;
    private Boolean automaticSummary;
    private String automaticSummaryText;
    private Boolean canHrManageUsers;
    private Boolean canHrManageSupervisors;
    private Integer defaultHolidaySchemeId;
    private Integer defaultWorkweekSchemeId;

    /**
     * The host managers and scheme services get no getters. They are kept only so that the lookup
     * methods below can resolve ids on each call.
     */
    @Getter(AccessLevel.NONE)
    private final ProjectManager projectManager;
    @Getter(AccessLevel.NONE)
    private final CustomFieldManager customFieldManager;
    @Getter(AccessLevel.NONE)
    private final GroupManager groupManager;
    @Getter(AccessLevel.NONE)
    private final HolidaySchemeService holidaySchemeService;
    @Getter(AccessLevel.NONE)
    private final WorkweekSchemeService workweekSchemeService;

    /**
     * A null entity gives the empty configuration of a plugin that is not set up yet.
     */
    public ConfigurationModel(ConfigurationEntity entity, ProjectManager projectManager,
                              CustomFieldManager customFieldManager, GroupManager groupManager,
                              HolidaySchemeService holidaySchemeService, WorkweekSchemeService workweekSchemeService) {
        this.projectManager = projectManager;
        this.customFieldManager = customFieldManager;
        this.groupManager = groupManager;
        this.holidaySchemeService = holidaySchemeService;
        this.workweekSchemeService = workweekSchemeService;
        // Returning here leaves every id and setting null and the three maps empty, so isDone() is
        // false and each lookup method returns null.
        if (entity == null) {
            return;
        }
        this.id = entity.getID();
        this.projectId = entity.getProjectId() == null ? null : Long.valueOf(entity.getProjectId());
        // Each putIfSet call skips a null column. An unmapped role, field or scheme therefore has
        // no key at all, and the matching get returns null.
        putIfSet(groups, VmGroup.USERS, entity.getUserGroupId());
        putIfSet(groups, VmGroup.SUPERVISORS, entity.getSupervisorGroupId());
        putIfSet(groups, VmGroup.HR, entity.getHrGroupId());
        putIfSet(fields, VmField.CHART, entity.getChartCfId());
        putIfSet(fields, VmField.COMMENT, entity.getCommentCfId());
        putIfSet(fields, VmField.START_DATE, entity.getStartDateCfId());
        putIfSet(fields, VmField.END_DATE, entity.getEndDateCfId());
        putIfSet(fields, VmField.SUPERVISOR, entity.getSupervisorCfId());
        putIfSet(fields, VmField.COVERER, entity.getCoveragePersonCfId());
        putIfSet(fields, VmField.USED_VACATION_DAYS, entity.getCalculatedDaysCfId());
        putIfSet(schemes, VmScheme.FIELD_CONFIG_SCHEME, entity.getFieldConfigSchemeId());
        putIfSet(schemes, VmScheme.ISSUE_TYPE_SCREEN_SCHEME, entity.getIssueTypeScreenSchemeId());
        putIfSet(schemes, VmScheme.FIELD_SCREEN_SCHEME, entity.getFieldScreenSchemeId());
        putIfSet(schemes, VmScheme.FIELD_LAYOUT, entity.getFieldLayoutId());
        putIfSet(schemes, VmScheme.FIELD_LAYOUT_SCHEME, entity.getFieldLayoutSchemeId());
        // Both status columns are split back into lists. These lists are what the ...IdsString
        // getters join again.
        this.documentStatusesApprovedIds = CollectionUtils.stringToList(entity.getDocumentStatusesApprovedId());
        this.documentStatusesClosedIds = CollectionUtils.stringToList(entity.getDocumentStatusesClosedId());
        this.jobTime = entity.getJobTime();
        // The stored java.util.Date of the job's last run is turned into a LocalDateTime.
        this.jobLastFireTime = DateConverter.toLocalDateTime(entity.getJobLastFireTime());
        this.showUserPickerWarning = entity.getShowUserPickerWarning();
        this.automaticSummary = entity.getAutomaticSummary();
        this.automaticSummaryText = entity.getAutomaticSummaryText();
        this.canHrManageUsers = entity.getCanHrManageUsers();
        this.canHrManageSupervisors = entity.getCanHrManageSupervisors();
        this.defaultHolidaySchemeId = entity.getDefaultHolidaySchemeId();
        this.defaultWorkweekSchemeId = entity.getDefaultWorkweekSchemeId();
    }

    /**
     * Only non-null values are written, so containsKey on a map means the column was set. Since
     * the maps start empty, a skipped key never holds an older value.
     */
    private static <K, V> void putIfSet(Map<K, V> map, K key, V value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * No code stores a done flag: setup is done once the wizard has stored the project.
     */
    public boolean isDone() {
        return projectId != null;
    }

    /**
     * Boxed copy of isDone() under a get prefix. It always gives the same answer because it only
     * delegates.
     */
    public Boolean getDone() {
        return isDone();
    }

    /**
     * Nothing is cached: each call asks ProjectManager again, and getProjectKey adds one more such
     * lookup.
     */
    public Project getProject() {
        return projectId == null ? null : projectManager.getProjectObj(projectId);
    }

    public String getProjectKey() {
        Project project = getProject();
        return project == null ? null : project.getKey();
    }

    public String getGroupName(VmGroup group) {
        return groups.get(group);
    }

    /**
     * Resolves the stored group name through GroupManager each time. An unset name returns null
     * without calling the manager.
     */
    public Group getGroup(VmGroup group) {
        String groupName = getGroupName(group);
        return groupName == null ? null : groupManager.getGroup(groupName);
    }

    public Long getFieldId(VmField field) {
        return fields.get(field);
    }

    /**
     * The stored numeric id goes straight to CustomFieldManager. An id of 10100, for example, is
     * looked up as that custom field's object.
     */
    public CustomField getField(VmField field) {
        Long fieldId = getFieldId(field);
        return fieldId == null ? null : customFieldManager.getCustomFieldObject(fieldId);
    }

    public Long getSchemeId(VmScheme scheme) {
        return schemes.get(scheme);
    }

    /**
     * The ids joined with "," for a JQL "in (...)".
     */
    public String getDocumentStatusesApprovedIdsString() {
        return CollectionUtils.listToString(documentStatusesApprovedIds);
    }

    /**
     * Same joining as the approved list, applied to the closed status ids.
     */
    public String getDocumentStatusesClosedIdsString() {
        return CollectionUtils.listToString(documentStatusesClosedIds);
    }

    public HolidaySchemeModel getDefaultHolidayScheme() {
        // getById gives an Optional, and orElse(null) turns an id with no scheme into null, the
        // same result as an unset id.
        return defaultHolidaySchemeId == null ? null : holidaySchemeService.getById(defaultHolidaySchemeId).orElse(null);
    }

    public WorkweekSchemeModel getDefaultWorkweekScheme() {
        return defaultWorkweekSchemeId == null ? null : workweekSchemeService.getById(defaultWorkweekSchemeId).orElse(null);
    }
}
