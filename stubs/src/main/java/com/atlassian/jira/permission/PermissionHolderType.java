/*
 * Part of the stand-in for the host (Jira): the kind of holder a permission is granted to
 * (group, reporter, project role, ...).
 */
package com.atlassian.jira.permission;

public interface PermissionHolderType {
}
