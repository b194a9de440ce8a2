/*
 * The Jira schemes that the setup wizard creates for the vacation project and whose ids the
 * configuration keeps.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

public enum VmScheme {
    FIELD_CONFIG_SCHEME,
    ISSUE_TYPE_SCREEN_SCHEME,
    FIELD_SCREEN_SCHEME,
    FIELD_LAYOUT,
    FIELD_LAYOUT_SCHEME
}
