/*
 * Part of the stand-in for the host (Jira): the factory of a workflow validator module.
 */
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginValidatorFactory extends WorkflowPluginFactory {
}
