/*
 * Part of the stand-in for the host (Jira): a workflow module's factory; turns the parameters of
 * its edit form into the descriptor's arguments.
 */
package com.atlassian.jira.plugin.workflow;

import java.util.Map;

public interface WorkflowPluginFactory {

    Map<String, ?> getDescriptorParams(Map<String, Object> formParams);
}
