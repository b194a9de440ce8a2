/*
 * Part of the stand-in for the host (Jira): base of a workflow module factory: fills the
 * velocity parameters of the module's input, edit and view pages.
 */
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Map;

public abstract class AbstractWorkflowPluginFactory {

    protected abstract void getVelocityParamsForInput(Map<String, Object> velocityParams);

    protected abstract void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    /**
     * A form parameter comes as a String[] (its first element is taken) or as a plain String.
     */
    protected String extractSingleParam(Map<String, Object> params, String paramName) {
        Object value = params.get(paramName);
        if (value instanceof String[]) {
            return ((String[]) value)[0];
        }
        return (String) value;
    }
}
