/*
 * Part of the stand-in for the host (Jira): the factory of a workflow post-function module.
 */
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginFunctionFactory extends WorkflowPluginFactory {
}
