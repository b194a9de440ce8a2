/*
 * Part of the stand-in for the host (Jira): the workflow scheme store and its project
 * assignments. A scheme is also found by id in the old Scheme form.
 */
package com.atlassian.jira.workflow;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;

public interface WorkflowSchemeManager {

    AssignableWorkflowScheme.Builder assignableBuilder();

    AssignableWorkflowScheme createScheme(AssignableWorkflowScheme scheme);

    Scheme getSchemeObject(Long id);

    void addSchemeToProject(Project project, Scheme scheme);
}
