/*
 * Part of the stand-in for the host (Jira): the user filters of user picker fields, one per field
 * configuration id.
 */
package standin.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.user.UserFilter;
import com.atlassian.jira.user.UserFilterManager;

@Component
public class HostUserFilterManager implements UserFilterManager {

    private final Map<Long, UserFilter> filters = new ConcurrentHashMap<>();

    @Override
    public void updateFilter(FieldConfig fieldConfig, UserFilter filter) {
        filters.put(fieldConfig.getId(), filter);
    }

    /** The filter of the field configuration, or null. */
    public UserFilter getFilter(FieldConfig fieldConfig) {
        return filters.get(fieldConfig.getId());
    }
}
