/*
 * Part of the stand-in for the host (Jira): a permission holder type named by a key string (with
 * an optional parameter), for holder types outside JiraPermissionHolderType.
 */
package com.atlassian.jira.permission.data;

import com.atlassian.jira.permission.PermissionHolderType;

import java.util.Objects;

public final class CustomPermissionHolderType implements PermissionHolderType {

    private final String key;
    private final String parameter;

    private CustomPermissionHolderType(String key, String parameter) {
        this.key = key;
        this.parameter = parameter;
    }

    public static CustomPermissionHolderType permissionHolderType(String key, String parameter) {
        return new CustomPermissionHolderType(key, parameter);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomPermissionHolderType)) {
            return false;
        }
        CustomPermissionHolderType other = (CustomPermissionHolderType) o;
        return Objects.equals(key, other.key) && Objects.equals(parameter, other.parameter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, parameter);
    }

    @Override
    public String toString() {
        return key;
    }
}
