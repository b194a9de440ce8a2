/*
 * Part of the stand-in for the host (Jira): the permission scheme store and its project
 * assignments.
 */
package com.atlassian.jira.permission;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;

public interface PermissionSchemeManager {

    void removeSchemesFromProject(Project project);

    Scheme getSchemeObject(String name);

    Scheme getSchemeObject(Long id);

    void addSchemeToProject(Project project, Scheme scheme);
}
