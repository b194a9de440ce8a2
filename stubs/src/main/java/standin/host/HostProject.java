/*
 * Part of the stand-in for the host (Jira): a project. Its issue types are the ones set on it
 * (when an issue type scheme is assigned to it), or else every issue type of the host.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Collection;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

public class HostProject implements Project {

    private final Long id;
    private final String key;
    private final IssueTypeManager issueTypeManager;
    private volatile Collection<IssueType> issueTypes;

    public HostProject(Long id, String key, IssueTypeManager issueTypeManager) {
        this.id = id;
        this.key = key;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Collection<IssueType> getIssueTypes() {
        Collection<IssueType> assigned = issueTypes;
        return assigned != null ? new ArrayList<>(assigned) : issueTypeManager.getIssueTypes();
    }

    /** Sets the project's issue types (those of the issue type scheme assigned to it). */
    public void setIssueTypes(Collection<IssueType> issueTypes) {
        this.issueTypes = new ArrayList<>(issueTypes);
    }

    @Override
    public String toString() {
        return key;
    }
}
