/*
 * Shared base for the post-function configuration factories. One helper reads a submitted form
 * value, and the other reads a stored arg from the FunctionDescriptor that subclasses must set
 * first with setDescriptor.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.util.Map;

public abstract class PostFunctionFactory extends AbstractWorkflowPluginFactory{

    protected AbstractDescriptor descriptor;

    /**
     * Returns defaultValue when the form map is null or lacks the key; otherwise it delegates to
     * the inherited extractSingleParam.
     */
    protected String getDescriptorParam(Map<String, Object> conditionParams, String paramKey, String defaultValue) {
        if (conditionParams != null && conditionParams.containsKey(paramKey)) {
            return extractSingleParam(conditionParams, paramKey);
        }
        return defaultValue;
    }

    protected void setDescriptor(AbstractDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Throws IllegalArgumentException unless setDescriptor was given a FunctionDescriptor; a
     * missing, empty or whitespace-only arg yields defaultValue.
     */
    protected String getParameter(String paramKey, String defaultValue) {
        if (!(descriptor instanceof FunctionDescriptor))
        {
            throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
        }

        FunctionDescriptor functionDescriptor = (FunctionDescriptor) descriptor;
        String value = (String) functionDescriptor.getArgs().get(paramKey);
        if(value != null && value.trim().length() > 0) {
            return value;
        }

        return defaultValue;
    }
}
