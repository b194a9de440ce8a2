/*
 * Base web action for the plugin's pages. execute refuses with invalid-permissions when
 * hasPermissionsToView is false, then with invalid-license when the license check fails, and only
 * then enters the JIRA flow. That flow's doExecute also requires browse rights on the configured
 * project. The injected services are shared with subclasses and back the getters that templates
 * call.
 */
package pl.com.tt.apdc.vacationmanager.core.action;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.JiraWebActionSupport;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;

import webwork.action.ActionContext;

@SuppressWarnings("serial")
public class ActionSupport extends JiraWebActionSupport {
    @Autowired
    protected ConfigurationService configurationService;
    @Autowired
    protected LicenseService licenseService;
    @Autowired
    protected UserManagementService userManagementService;
    private String action;

    /**
     * Result names that execute returns. toString gives the hyphenated string, not the constant
     * name.
     */
    public enum ACTION_TYPE {
        INVALID_LICENSE("invalid-license"),
        INVALID_PERMISSIONS("invalid-permissions");
        private String actionString;

        ACTION_TYPE(String actionString) {
            this.actionString = actionString;
        }

        @Override
        public String toString() {
            return actionString;
        }
    }

    /**
     * Lets everyone in by default. Subclasses override it to gate execute before the license is
     * checked.
     */
    public boolean hasPermissionsToView() {
        return true;
    }

    @Override
    public String doDefault() throws Exception {
        // Runs the parent's default handling but discards its result, so the default command
        // always yields none.
        super.doDefault();
        return "none";
    }

    @Override
    public String execute() throws Exception {
        // The order matters: a user without view rights gets invalid-permissions even when the
        // license is also invalid.
        if (!hasPermissionsToView()) {
            return ACTION_TYPE.INVALID_PERMISSIONS.toString();
        }
        if (!licenseService.isLicenseValid()) {
            return ACTION_TYPE.INVALID_LICENSE.toString();
        }
        return super.execute();
    }

    @Override
    protected String doExecute()
            throws Exception {
        // Second gate: without BROWSE_PROJECTS on the configured project, the result is
        // permissionviolation.
        if (hasPermissions()) {
            return super.doExecute();
        } else {
            return "permissionviolation";
        }
    }

    public boolean hasPermissions() {
        return getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, getProject(), getLoggedInUser());
    }


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ApplicationUser getUser() {
        return getLoggedInUser();
    }

    public boolean isAdmin() {
        return getGlobalPermissionManager().hasPermission(GlobalPermissionKey.ADMINISTER, getUser());
    }

    public String getRedirectToReferer() {
        HttpServletRequest httpServletRequest = ActionContext.getRequest();
        String referer = httpServletRequest.getHeader("referer");
        return getRedirect(referer);
    }

    public String getBaseUrl() {
        return getHttpRequest().getContextPath();
    }

    public String getProjectLink() {
        // For example, context /jira and project key VAC give /jira/projects/VAC.
        return getBaseUrl() + "/projects/" + configurationService.getConfiguration().getProjectKey();
    }

    public Project getProject() {
        return configurationService.getConfiguration().getProject();
    }

    public ConfigurationService getConfigurationService() {
        return configurationService;
    }

    public boolean isLoggedUserInGroup(VmGroup group) {
        return userManagementService.isUserInGroup(getLoggedInUser(), group);
    }

    public boolean isLoggedUserInGroup(String group) {
        // VmGroup.valueOf throws IllegalArgumentException when the string matches no constant name
        // exactly.
        return isLoggedUserInGroup(VmGroup.valueOf(group));
    }

    public String getAvatarUrl(ApplicationUser user) {
        // The small avatar of the given user, fetched on behalf of the logged-in user.
        return userManagementService.getAvatarUrl(getLoggedInUser(), user, Avatar.Size.SMALL);
    }
}
