/*
 * Part of the stand-in for the host (Jira): the issue statuses, created under new ids (the setup
 * wizard creates those of its workflow).
 */
package standin.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.status.Status;

@Component
public class HostStatusManager implements StatusManager {

    private final Map<String, Status> statuses = new LinkedHashMap<>();
    private long nextId = 10000;

    @Override
    public synchronized Collection<Status> getStatuses() {
        return new ArrayList<>(statuses.values());
    }

    /** The description and icon are not kept. */
    @Override
    public synchronized Status createStatus(String name, String description, String iconUrl) {
        Status status = new HostStatus(String.valueOf(nextId++), name);
        statuses.put(status.getId(), status);
        return status;
    }

    /** The status with this id, or null. */
    public synchronized Status getStatus(String id) {
        return statuses.get(id);
    }
}
