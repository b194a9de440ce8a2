/*
 * Part of the stand-in for the host (Jira): who a permission is granted to: a holder type and
 * its parameter (a group name, a role id, or none).
 */
package com.atlassian.jira.permission;

public final class PermissionHolder {

    private final PermissionHolderType type;
    private final String parameter;

    private PermissionHolder(PermissionHolderType type, String parameter) {
        this.type = type;
        this.parameter = parameter;
    }

    public static PermissionHolder holder(PermissionHolderType type, String parameter) {
        return new PermissionHolder(type, parameter);
    }

    public static PermissionHolder holder(PermissionHolderType type) {
        return new PermissionHolder(type, null);
    }

    @Override
    public String toString() {
        return type + "(" + parameter + ")";
    }
}
