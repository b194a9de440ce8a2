/*
 * Part of the stand-in for the host (Jira): a permission holder type named by a key string, for
 * holder types outside JiraPermissionHolderType (its parameter is not kept).
 */
package com.atlassian.jira.permission.data;

import com.atlassian.jira.permission.PermissionHolderType;

public final class CustomPermissionHolderType implements PermissionHolderType {

    private final String key;

    private CustomPermissionHolderType(String key) {
        this.key = key;
    }

    public static CustomPermissionHolderType permissionHolderType(String key, String parameter) {
        return new CustomPermissionHolderType(key);
    }

    @Override
    public String toString() {
        return key;
    }
}
