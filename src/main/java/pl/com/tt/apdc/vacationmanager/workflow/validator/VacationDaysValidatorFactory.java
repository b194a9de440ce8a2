/*
 * Workflow plugin factory for the vacation-days validator; Jira calls it to fill Velocity
 * parameters for the validator's templates. Only the view screen gets data: the display names of
 * the configured start and end date fields. The input and edit screens get nothing, and the
 * descriptor stores no arguments, so the validator has no per-transition settings.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

public class VacationDaysValidatorFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory {

    private final ConfigurationService configurationService;
    /**
     * This key and the next are the names the view template reads the two field names under.
     */
    private final String startDateField = "start-date-field";
    private final String endDateField = "end-date-field";

    @Autowired
    public VacationDaysValidatorFactory(final ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    protected void getVelocityParamsForView(final Map velocityParams, final AbstractDescriptor descriptor) {
        // The field names are read from live configuration at render time, so the view shows the
        // currently mapped fields. An unmapped field would make getField return null here.
        velocityParams.put(this.startDateField,
                this.configurationService.getConfiguration().getField(VmField.START_DATE).getFieldName());
        velocityParams.put(this.endDateField,
                this.configurationService.getConfiguration().getField(VmField.END_DATE).getFieldName());
    }

    /**
     * No input or edit parameters are needed, because the validator takes no settings.
     */
    @Override
    protected void getVelocityParamsForInput(final Map<String, Object> velocityParams) {
    }

    @Override
    protected void getVelocityParamsForEdit(final Map<String, Object> velocityParams, final AbstractDescriptor ad) {
    }

    /**
     * A new empty map is returned, so no arguments are saved into the workflow descriptor.
     */
    @Override
    public Map<String, ?> getDescriptorParams(final Map<String, Object> stringObjectMap) {
        return new HashMap<String, Object>();
    }
}
