/*
 * Part of the stand-in for the host (Jira): the host's own permission holder types.
 */
package com.atlassian.jira.permission;

public enum JiraPermissionHolderType implements PermissionHolderType {
    ANYONE,
    GROUP,
    PROJECT_ROLE,
    PROJECT_LEAD,
    REPORTER,
    ASSIGNEE
}
