/*
 * Part of the stand-in for the host (Jira): a custom field type, known by its key (such as
 * com.atlassian.jira.plugin.system.customfieldtypes:userpicker).
 */
package standin.host;

import com.atlassian.jira.issue.customfields.CustomFieldType;

public class HostCustomFieldType implements CustomFieldType {

    private final String key;

    public HostCustomFieldType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
