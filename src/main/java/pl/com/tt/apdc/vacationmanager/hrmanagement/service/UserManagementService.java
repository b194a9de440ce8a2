/*
 * Membership of the plugin's groups: checks, lists, adds and removes users in the groups chosen in
 * the configuration. VmGroup.ADMIN means a Jira administrator and has no group to change. Also
 * gives the users' avatar URLs.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.service;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Component
public class UserManagementService {
    private static final Logger log = LoggerFactory.getLogger(UserManagementService.class);

    private final ConfigurationService configurationService;
    private final GroupManager groupManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final GlobalPermissionManager globalPermissionManager;
    private final AvatarService avatarService;

    @Autowired
    public UserManagementService(ConfigurationService configurationService,
                                 @ComponentImport GroupManager groupManager,
                                 @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                                 @ComponentImport GlobalPermissionManager globalPermissionManager,
                                 @ComponentImport AvatarService avatarService) {
        this.configurationService = configurationService;
        this.groupManager = groupManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.globalPermissionManager = globalPermissionManager;
        this.avatarService = avatarService;
    }

    /**
     * False for no user and for a group that is not configured or does not exist.
     */
    public boolean isUserInGroup(ApplicationUser user, VmGroup group) {
        if (user == null) {
            return false;
        }
        if (group == VmGroup.ADMIN) {
            return globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user);
        }
        Group configuredGroup = configurationService.getConfiguration().getGroup(group);
        return configuredGroup != null && groupManager.isUserInGroup(user, configuredGroup);
    }

    public boolean isLoggedUserInGroup(VmGroup group) {
        return isUserInGroup(jiraAuthenticationContext.getLoggedInUser(), group);
    }

    /**
     * The members of the configured group; empty when the group is not configured or does not
     * exist.
     */
    public List<ApplicationUser> getVacationUsersInGroup(VmGroup group) {
        Group configuredGroup = configurationService.getConfiguration().getGroup(group);
        if (configuredGroup == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(groupManager.getUsersInGroup(configuredGroup));
    }

    /**
     * False when there is no user or no configured group, or when the host refuses.
     */
    public boolean addUserToGroup(ApplicationUser user, VmGroup group) {
        Group configuredGroup = configurationService.getConfiguration().getGroup(group);
        if (user == null || configuredGroup == null) {
            return false;
        }
        try {
            groupManager.addUserToGroup(user, configuredGroup);
            return true;
        } catch (Exception e) {
            log.warn("Cannot add user {} to group {}", user.getName(), configuredGroup.getName(), e);
            return false;
        }
    }

    /**
     * Gives back only the users that were added; addUserToGroup refuses null users.
     */
    public List<ApplicationUser> addUsersToGroup(List<ApplicationUser> users, VmGroup group) {
        return users.stream()
                .filter(user -> addUserToGroup(user, group))
                .collect(Collectors.toList());
    }

    public boolean removeUserFromGroup(ApplicationUser user, VmGroup group) {
        Group configuredGroup = configurationService.getConfiguration().getGroup(group);
        if (user == null || configuredGroup == null) {
            return false;
        }
        try {
            groupManager.removeUserFromGroup(user, configuredGroup);
            return true;
        } catch (Exception e) {
            log.warn("Cannot remove user {} from group {}", user.getName(), configuredGroup.getName(), e);
            return false;
        }
    }

    /**
     * The avatar of owner as the viewer sees it.
     */
    public String getAvatarUrl(ApplicationUser viewer, ApplicationUser owner, Avatar.Size size) {
        URI avatarUrl = avatarService.getAvatarURL(viewer, owner, size);
        return avatarUrl == null ? null : avatarUrl.toString();
    }
}
