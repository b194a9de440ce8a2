/*
 * Holds shared string keys for the initial setup: a model key, the names of project, issue type
 * and group fields, and one fixed project type value.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.util;

public class InitSetupConstants {

    public static final String initialVacationKindModelKey = "vacationKindModel";

    public static final String projectNameField = "projectName";
    public static final String projectDescriptionField = "projectDescription";
    public static final String projectKeyField = "projectKey";
    public static final String projectLeadField = "lead";
    public static final String projectTypeKeyField = "projectTypeKey";
    public static final String issueTypeName = "issueTypeName";
    public static final String issueTypeDescription = "issueTypeDescription";
    public static final String groupUsers = "groupUsers";
    public static final String groupSupervisors = "groupSupervisors";
    public static final String groupHr = "groupHr";

    /**
     * A value rather than a field name, unlike projectTypeKeyField, whose content is the string
     * "projectTypeKey".
     */
    public static final String projectTypeKey = "business";
}
