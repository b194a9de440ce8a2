/*
 * The names the setup wizard gathers for the objects it creates: the project, groups, schemes and
 * custom fields.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.model;

import lombok.Data;

@Data
public class InitialDataModel {
    private String projectKey;
    private String projectName;
    private String projectLead;
    private String issueTypeName;
    private String groupUsersName;
    private String groupSupervisorsName;
    private String groupHrName;
    /**
     * A key rather than a name, unlike most fields here; the cf fields hold custom field names.
     */
    private String projectTypeKey;
    private String fieldConfigurationSchemeName;
    private String fieldLayoutName;
    private String workflowSchemeName;
    private String screenFieldName;
    private String screenFieldSchemeName;
    private String issueTypeSchemeName;
    private String permissionSchemeName;
    private String notificationSchemeName;
    private String issueSecuritySchemeName;
    private String cfChartName;
    private String cfCommentName;
    private String cfStartDateName;
    private String cfEndDateName;
    private String cfSupervisorName;
    private String cfCoveringPersonName;
    private String cfUsedDaysName;
}
