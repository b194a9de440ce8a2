/*
 * Configuration factory for a post-function with three string params: a text field, an issue-type
 * value and a user value. The input page gets defaults, the edit page reloads stored args through
 * the inherited getParameter, and getDescriptorParams copies the submitted form values into the
 * args, falling back to an empty string.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.Map;

public class PostSummaryFieldSetterFactory extends PostFunctionFactory implements WorkflowPluginFunctionFactory {

    public final static String PARAM_TEXT_FIELD = "textField";
    public final static String PARAM_USER = "user";
    public final static String PARAM_ISSUETYPE = "issType";

    private static final String DEFAULT_VALUE = "";

    private AbstractDescriptor descriptor;

    @Override
    protected void getVelocityParamsForInput(Map<String, Object> velocityParams) {
        velocityParams.put(PARAM_TEXT_FIELD, DEFAULT_VALUE);
        // A new configuration starts with the two flags as Boolean false, whereas the edit page
        // gets the stored strings, which are empty when unset.
        velocityParams.put(PARAM_ISSUETYPE, false);
        velocityParams.put(PARAM_USER, false);
    }

    @Override
    protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {
        setDescriptor(descriptor);
        velocityParams.put(PARAM_TEXT_FIELD, getParameter(PARAM_TEXT_FIELD, DEFAULT_VALUE));
        velocityParams.put(PARAM_ISSUETYPE, getParameter(PARAM_ISSUETYPE, DEFAULT_VALUE));
        velocityParams.put(PARAM_USER, getParameter(PARAM_USER, DEFAULT_VALUE));
    }

    /**
     * Nothing is put in the map, so the view template gets no values from this factory.
     */
    @Override
    protected void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor ad) {
    }

    /**
     * Missing form keys become "", so the returned args map always holds all three entries.
     */
    @Override
    public Map<String, ?> getDescriptorParams(Map<String, Object> conditionParams) {
        Map<String, String> params = new HashMap<>();

        params.put(PARAM_TEXT_FIELD, getDescriptorParam(conditionParams, PARAM_TEXT_FIELD, DEFAULT_VALUE));
        params.put(PARAM_ISSUETYPE, getDescriptorParam(conditionParams, PARAM_ISSUETYPE, DEFAULT_VALUE));
        params.put(PARAM_USER, getDescriptorParam(conditionParams, PARAM_USER, DEFAULT_VALUE));

        return params;
    }
}
