/*
 * Part of the stand-in for the host (Jira): the permission checks. The global ADMINISTER
 * permission belongs to the members of jira-administrators; in every project, logged-in users
 * hold the project permissions of the grant table below.
 */
package standin.host;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.stereotype.Component;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

@Component
public class HostPermissionManager implements PermissionManager, GlobalPermissionManager {

    private static final String ADMINISTRATORS = "jira-administrators";
    private static final Collection<ProjectPermissionKey> LOGGED_IN_GRANTS = Arrays.asList(ProjectPermissions.BROWSE_PROJECTS);

    private final UserDirectory userDirectory;

    public HostPermissionManager(UserDirectory userDirectory) {
        this.userDirectory = userDirectory;
    }

    @Override
    public boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user) {
        return user != null && project != null && LOGGED_IN_GRANTS.contains(permissionKey);
    }

    @Override
    public boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user) {
        return GlobalPermissionKey.ADMINISTER.equals(permissionKey) && userDirectory.isUserInGroup(user, ADMINISTRATORS);
    }
}
