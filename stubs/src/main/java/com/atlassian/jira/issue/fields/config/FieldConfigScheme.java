/*
 * Part of the stand-in for the host (Jira): a field configuration scheme (an issue type scheme among
 * them) and the projects it is used in.
 */
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.project.Project;

import java.util.List;

public interface FieldConfigScheme {

    Long getId();

    String getName();

    List<Project> getAssociatedProjectObjects();

    FieldConfig getOneAndOnlyConfig();
}
