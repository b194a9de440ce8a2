/*
 * Part of the stand-in for the host (Jira): the key of a project permission; keys are equal when
 * their strings are.
 */
package com.atlassian.jira.security.plugin;

import java.util.Objects;

public final class ProjectPermissionKey {

    private final String key;

    public ProjectPermissionKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProjectPermissionKey && Objects.equals(key, ((ProjectPermissionKey) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return key;
    }
}
