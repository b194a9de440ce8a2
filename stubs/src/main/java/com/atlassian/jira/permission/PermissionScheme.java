/*
 * Part of the stand-in for the host (Jira): a stored permission scheme.
 */
package com.atlassian.jira.permission;

public interface PermissionScheme {

    Long getId();
}
