/*
 * Part of the stand-in for the host (Jira): who a permission is granted to: a holder type and
 * its parameter (a group name, a role id, or none).
 */
package com.atlassian.jira.permission;

import java.util.Objects;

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
    public boolean equals(Object o) {
        if (!(o instanceof PermissionHolder)) {
            return false;
        }
        PermissionHolder other = (PermissionHolder) o;
        return Objects.equals(type, other.type) && Objects.equals(parameter, other.parameter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, parameter);
    }

    @Override
    public String toString() {
        return type + "(" + parameter + ")";
    }
}
