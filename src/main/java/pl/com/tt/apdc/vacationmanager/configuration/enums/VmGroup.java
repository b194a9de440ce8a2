/*
 * The plugin's user roles. USERS, SUPERVISORS and HR are groups chosen in the configuration; ADMIN
 * means a Jira administrator and has no stored group.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

public enum VmGroup {
    USERS(true),
    SUPERVISORS(true),
    HR(true),
    ADMIN(false);

    private final boolean configurable;

    VmGroup(boolean configurable) {
        this.configurable = configurable;
    }

    public boolean isConfigurable() {
        return configurable;
    }
}
