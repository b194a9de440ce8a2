/*
 * Part of the stand-in for the host (Jira): the field registry. A configurable field is known by
 * its id ("issuetype", "customfield_<n>", ...).
 */
package standin.host;

import org.springframework.stereotype.Component;

import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.FieldManager;

@Component
public class HostFieldManager implements FieldManager {

    @Override
    public ConfigurableField getConfigurableField(String id) {
        return new Field(id);
    }

    /** A configurable field by id. */
    public static class Field implements ConfigurableField {

        private final String id;

        public Field(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
