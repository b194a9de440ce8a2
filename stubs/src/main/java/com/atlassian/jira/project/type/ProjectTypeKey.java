/*
 * Part of the stand-in for the host (Jira): the key of a project type (such as business or
 * software); keys are equal when their strings are.
 */
package com.atlassian.jira.project.type;

import java.util.Objects;

public final class ProjectTypeKey {

    private final String key;

    public ProjectTypeKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProjectTypeKey && Objects.equals(key, ((ProjectTypeKey) o).key);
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
