/*
 * Part of the stand-in for the host (Jira): an issue type. Issue types are equal when their ids
 * are; the name is its own translation.
 */
package standin.host;

import java.util.Objects;

import com.atlassian.jira.issue.issuetype.IssueType;

public class HostIssueType implements IssueType {

    private final String id;
    private final String name;
    private final String description;

    public HostIssueType(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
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
    public String getDescription() {
        return description;
    }

    @Override
    public String getNameTranslation() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IssueType && Objects.equals(id, ((IssueType) o).getId());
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
