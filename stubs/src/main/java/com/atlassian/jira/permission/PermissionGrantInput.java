/*
 * Part of the stand-in for the host (Jira): one grant of a project permission to a holder, as
 * put into a new permission scheme.
 */
package com.atlassian.jira.permission;

import com.atlassian.jira.security.plugin.ProjectPermissionKey;

public final class PermissionGrantInput {

    private final PermissionHolder holder;
    private final ProjectPermissionKey permission;

    private PermissionGrantInput(PermissionHolder holder, ProjectPermissionKey permission) {
        this.holder = holder;
        this.permission = permission;
    }

    public static PermissionGrantInput newGrant(PermissionHolder holder, ProjectPermissionKey permission) {
        return new PermissionGrantInput(holder, permission);
    }

    @Override
    public String toString() {
        return permission + " -> " + holder;
    }
}
