/*
 * Part of the stand-in for the host (Jira): the workflow store. A workflow is an osworkflow
 * descriptor kept under its name.
 */
package com.atlassian.jira.workflow;

import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

public interface WorkflowManager {

    void createWorkflow(ApplicationUser creator, String name, WorkflowDescriptor descriptor);
}
