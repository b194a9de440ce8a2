/*
 * Part of the stand-in for the host (Jira): creates permission schemes on behalf of a user.
 */
package com.atlassian.jira.permission;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;

public interface PermissionSchemeService {

    ServiceOutcome<PermissionScheme> createPermissionScheme(ApplicationUser user, PermissionSchemeInput permissionScheme);
}
