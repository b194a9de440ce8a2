/*
 * Part of the stand-in for the host (Jira): the field registry. A configurable field is known by
 * its id ("issuetype", "customfield_<n>", ...).
 */
package standin.host;

import java.util.Objects;

import org.springframework.stereotype.Component;

import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.FieldManager;

@Component
public class HostFieldManager implements FieldManager {

    @Override
    public ConfigurableField getConfigurableField(String id) {
        return new Field(id);
    }

    /** A configurable field by id; fields are equal when their ids are. */
    public static class Field implements ConfigurableField {

        private final String id;

        public Field(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Field && Objects.equals(id, ((Field) o).id);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(id);
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
