/*
 * Part of the stand-in for the host (Jira): checks the data of a new project before the project
 * manager creates it: a logged-in user, a name, a free key of upper-case letters, digits and
 * underscores starting with a letter, and a lead.
 */
package standin.host;

import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;

@Component
public class HostProjectService implements ProjectService {

    private static final Pattern PROJECT_KEY = Pattern.compile("[A-Z][A-Z0-9_]*");

    private final ProjectManager projectManager;

    public HostProjectService(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    @Override
    public CreateProjectValidationResult validateCreateProject(ApplicationUser user, ProjectCreationData data) {
        HostErrorCollection errors = new HostErrorCollection();
        if (user == null) {
            errors.addErrorMessage("You must be logged in to create a project.");
        }
        if (data.getName() == null || data.getName().trim().isEmpty()) {
            errors.getErrors().put("projectName", "You must specify a valid project name.");
        }
        if (data.getKey() == null || data.getKey().trim().isEmpty()) {
            errors.getErrors().put("projectKey", "You must specify a project key.");
        } else if (!PROJECT_KEY.matcher(data.getKey()).matches()) {
            errors.getErrors().put("projectKey", "The project key must start with an upper-case letter, followed by upper-case letters, digits or underscores.");
        } else if (projectManager.getProjectByCurrentKey(data.getKey()) != null) {
            errors.getErrors().put("projectKey", "A project with the key '" + data.getKey() + "' already exists.");
        }
        if (data.getLead() == null) {
            errors.getErrors().put("projectLead", "You must specify a valid project lead.");
        }
        return new CreateProjectValidationResult(errors);
    }
}
