/*
 * Configuration factory for the PostUserpickerSet post-function, which picks the source and
 * destination of a copied user. The input and edit pages get the current choices plus the option
 * map from getFields. The view page gets readable names from getFieldNameFromId, and
 * getDescriptorParams stores the submitted ids, defaulting to "null". Edit and view call
 * setDescriptor before the inherited getParameter, which needs that order.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Component
public class PostUserpickerSetFactory extends PostFunctionFactory implements WorkflowPluginFunctionFactory{

    private final CustomFieldManager customFieldManager;
    private final ConfigurationService configurationService;

    public final static String PARAM_SRC_FIELD = "src-field";
    public final static String PARAM_DEST_FIELD = "dest-field";

    /**
     * The string "null" is a real option value meaning clear the field, not a Java null; it is
     * also the fallback when a form value or stored arg is missing or blank.
     */
    private final static String DEFAULT_VALUE = "null";

    @Autowired
    public PostUserpickerSetFactory(@ComponentImport CustomFieldManager customFieldManager, ConfigurationService configurationService) {
        this.customFieldManager = customFieldManager;
        this.configurationService = configurationService;
    }

    @Override
    protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {

        setDescriptor(descriptor);
        velocityParams.put(PARAM_SRC_FIELD, getParameter(PARAM_SRC_FIELD, DEFAULT_VALUE));
        velocityParams.put(PARAM_DEST_FIELD, getParameter(PARAM_DEST_FIELD, DEFAULT_VALUE));
        // Both selects share one option map, keyed by the id that is stored and mapped to its
        // label.
        velocityParams.put("values", getFields());
    }

    @Override
    protected void getVelocityParamsForInput(Map<String, Object> velocityParams) {

        velocityParams.put(PARAM_SRC_FIELD, DEFAULT_VALUE);
        velocityParams.put(PARAM_DEST_FIELD, DEFAULT_VALUE);
        velocityParams.put("values", getFields());
    }

    @Override
    protected void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {

        setDescriptor(descriptor);
        // Stored ids are turned into labels for display, e.g. "reporter" shows as "Reporter".
        velocityParams.put(PARAM_SRC_FIELD, getFieldNameFromId(getParameter(PARAM_SRC_FIELD, DEFAULT_VALUE)));
        velocityParams.put(PARAM_DEST_FIELD, getFieldNameFromId(getParameter(PARAM_DEST_FIELD, DEFAULT_VALUE)));
    }

    @Override
    public Map<String, ?> getDescriptorParams(Map<String, Object> conditionParams) {

        Map<String, String> params = new HashMap<>();

        params.put(PARAM_SRC_FIELD, getDescriptorParam(conditionParams, PARAM_SRC_FIELD, DEFAULT_VALUE));
        params.put(PARAM_DEST_FIELD, getDescriptorParam(conditionParams, PARAM_DEST_FIELD, DEFAULT_VALUE));

        return params;
    }

    /**
     * Maps a stored id to its label: the fixed options have set names, vm_default shows the
     * configured supervisor field's name, and any other id is looked up as a custom field, with
     * null returned when none matches. The vm_default case requires a supervisor field to be
     * configured, because the result of getField is dereferenced.
     */
    private String getFieldNameFromId(String id) {
        switch (id) {
            case "null":
                return "None";
            case "reporter":
                return "Reporter";
            case "assignee":
                return "Assignee";
            case "vm_default":
                return "Default (" + configurationService.getConfiguration().getField(VmField.SUPERVISOR).getName() + ")";
            default:
                CustomField customField = customFieldManager.getCustomFieldObject(id);
                if (customField != null) {
                    return customField.getName();
                }
                break;
        }
        return null;
    }

    /**
     * Builds the select options: four fixed entries, then every custom field whose type key
     * contains "userpicker", keyed by its full id such as "customfield_10100". Being a HashMap,
     * the order shown in the template is not fixed.
     */
    private Map<String, String> getFields() {
        Map<String, String> fields = new HashMap<>();
        fields.put("null", "-Clear field-");
        fields.put("vm_default", "Default (" + configurationService.getConfiguration().getField(VmField.SUPERVISOR).getName() + ")");
        fields.put("reporter", "Reporter");
        fields.put("assignee", "Assignee");

        List<CustomField> customFields = customFieldManager.getCustomFieldObjects();
        for (CustomField customField : customFields) {
            // Only a substring of the type key is checked, so every field type whose key contains
            // "userpicker" is listed.
            if (customField.getCustomFieldType().getKey().contains("userpicker")) {
                fields.put(customField.getId(), customField.getName());
            }
        }

        return fields;
    }
}
