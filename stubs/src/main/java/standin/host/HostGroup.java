/*
 * Part of the stand-in for the host (Jira): a group of the user directory, known by its name.
 * Groups are equal when their names are.
 */
package standin.host;

import java.util.Objects;

import com.atlassian.crowd.embedded.api.Group;

public class HostGroup implements Group {

    private final String name;

    public HostGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HostGroup && Objects.equals(name, ((HostGroup) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
