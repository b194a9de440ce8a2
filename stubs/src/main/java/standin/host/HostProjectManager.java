/*
 * Part of the stand-in for the host (Jira): the project store. Projects are found by their key.
 */
package standin.host;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;

@Component
public class HostProjectManager implements ProjectManager {

    private final IssueTypeManager issueTypeManager;
    private final Map<String, Project> projectsByKey = new LinkedHashMap<>();
    private long nextId = 10000;

    public HostProjectManager(IssueTypeManager issueTypeManager) {
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public synchronized Project getProjectByCurrentKey(String projectKey) {
        return projectsByKey.get(projectKey);
    }

    /** The project with this id, or null. */
    @Override
    public synchronized Project getProjectObj(Long id) {
        return projectsByKey.values().stream().filter(p -> p.getId().equals(id)).findFirst().orElse(null);
    }

    /** Creates the project under a new id (the caller has validated the data). */
    @Override
    public synchronized Project createProject(ApplicationUser user, ProjectCreationData data) {
        Project project = new HostProject(nextId++, data.getKey(), issueTypeManager);
        projectsByKey.put(project.getKey(), project);
        return project;
    }
}
