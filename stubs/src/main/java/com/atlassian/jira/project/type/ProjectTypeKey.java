/*
 * Part of the stand-in for the host (Jira): the key of a project type (such as business or
 * software). Nothing reads it back, so the key is not kept.
 */
package com.atlassian.jira.project.type;

public final class ProjectTypeKey {

    public ProjectTypeKey(String key) {
    }
}
