/*
 * Part of the stand-in for the host (Jira): the user filters of user picker fields. Nothing reads
 * a filter back, so none is kept.
 */
package standin.host;

import org.springframework.stereotype.Component;

import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.user.UserFilter;
import com.atlassian.jira.user.UserFilterManager;

@Component
public class HostUserFilterManager implements UserFilterManager {

    @Override
    public void updateFilter(FieldConfig fieldConfig, UserFilter filter) {
    }
}
