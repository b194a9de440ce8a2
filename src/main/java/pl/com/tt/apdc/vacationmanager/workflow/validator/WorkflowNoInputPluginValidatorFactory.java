/*
 * Reusable validator factory for validators that take no configuration: every Velocity hook adds
 * nothing and no descriptor arguments are produced. Validators that need no screen data can use it
 * instead of writing their own factory.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Collections;
import java.util.Map;

/**
 * Used to supply plugins which have no input without having to implement the individual methods
 */
public class WorkflowNoInputPluginValidatorFactory extends AbstractWorkflowPluginFactory
        implements WorkflowPluginValidatorFactory {

    /**
     * Collections.emptyMap gives a shared immutable map, so the descriptor stores no arguments.
     */
    public Map<String, ?> getDescriptorParams(final Map<String, Object> map) {
        return Collections.emptyMap();
    }

    /**
     * The edit, input and view templates receive no parameters from this factory.
     */
    protected void getVelocityParamsForEdit(final Map<String, Object> stringObjectMap, final AbstractDescriptor abstractDescriptor) {
        // No-op
    }

    protected void getVelocityParamsForInput(final Map<String, Object> stringObjectMap) {
        // No-op
    }

    protected void getVelocityParamsForView(final Map<String, Object> stringObjectMap, final AbstractDescriptor abstractDescriptor) {
        // No-op
    }
}
