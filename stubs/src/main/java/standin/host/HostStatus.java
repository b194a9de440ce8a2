/*
 * Part of the stand-in for the host (Jira): an issue status. Statuses are equal when their ids
 * are.
 */
package standin.host;

import java.util.Objects;

import com.atlassian.jira.issue.status.Status;

public class HostStatus implements Status {

    private final String id;
    private final String name;

    public HostStatus(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Status && Objects.equals(id, ((Status) o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
