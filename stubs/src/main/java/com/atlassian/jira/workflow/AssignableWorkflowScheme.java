/*
 * Part of the stand-in for the host (Jira): a workflow scheme that can be assigned to a project.
 */
package com.atlassian.jira.workflow;

public interface AssignableWorkflowScheme {

    Long getId();

    /** Puts a new scheme together: name, description and workflow name by issue type id. */
    interface Builder {

        Builder setName(String name);

        Builder setDescription(String description);

        Builder setMapping(String issueTypeId, String workflowName);

        AssignableWorkflowScheme build();
    }
}
