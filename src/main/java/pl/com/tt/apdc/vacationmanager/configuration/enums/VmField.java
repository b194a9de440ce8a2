/*
 * The custom fields the plugin works with; each is mapped to a Jira custom field in the
 * configuration.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

public enum VmField {
    CHART(true),
    COMMENT(true),
    START_DATE(true),
    END_DATE(true),
    SUPERVISOR(true),
    COVERER(true),
    USED_VACATION_DAYS(true);

    private final boolean configurable;

    VmField(boolean configurable) {
        this.configurable = configurable;
    }

    public boolean isConfigurable() {
        return configurable;
    }
}
