/*
 * Backs the Jira workflow-condition editor for choosing who may take a transition: four role
 * checkboxes (reporter, supervisor, creator, assignee) plus any of the VmGroup groups.
 * getVelocityParamsForInput, getVelocityParamsForEdit and getVelocityParamsForView fill the
 * Velocity maps for the add, edit and summary pages. getDescriptorParams turns the submitted form
 * back into the condition's stored args. Edit and view first store the descriptor in a shared
 * field that getParameter reads, so setDescriptor must run before any getParameter call. Group
 * choices are read back as a bracketed, comma-separated string, which handleStringTable splits
 * into enum names again.
 */
package pl.com.tt.apdc.vacationmanager.workflow.condition;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Component
public class MultiuserConditionFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginConditionFactory{

    private final ConfigurationService configurationService;

    public static final String REPORTER = "reporter";
    public static final String SUPERVISOR = "supervisor";
    public static final String ASSIGNEE = "assignee";
    public static final String CREATOR = "creator";
    public static final String SELECTED_GROUPS = "group";

    /**
     * Velocity key for the map of every VmGroup name to its display label; it is only sent to the
     * templates and is never stored as a condition arg.
     */
    private final String vmGroups = "vmGroups";


    /**
     * Set by the edit and view methods before getParameter or getSelection runs; getParameter
     * throws IllegalArgumentException when it holds anything other than a ConditionDescriptor,
     * null included.
     */
    private AbstractDescriptor descriptor;

    @Autowired
    public MultiuserConditionFactory(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    protected void getVelocityParamsForInput(Map<String, Object> velocityParams) {
        // A new condition starts with every role checkbox cleared, and no selected-group entry is
        // supplied.
        velocityParams.put(REPORTER, false);
        velocityParams.put(SUPERVISOR, false);
        velocityParams.put(CREATOR, false);
        velocityParams.put(ASSIGNEE, false);
        velocityParams.put(vmGroups, getVacationManagerGroups());
    }

    @Override
    protected void getVelocityParamsForEdit(Map<String, Object> map, AbstractDescriptor abstractDescriptor) {
        setDescriptor(abstractDescriptor);

        // Stored args are strings, so "true" becomes Boolean.TRUE (Boolean.valueOf ignores case);
        // a missing or blank arg falls back to "false".
        map.put(REPORTER, Boolean.valueOf(getParameter(REPORTER, "false")));
        map.put(SUPERVISOR, Boolean.valueOf(getParameter(SUPERVISOR, "false")));
        map.put(CREATOR, Boolean.valueOf(getParameter(CREATOR, "false")));
        map.put(ASSIGNEE, Boolean.valueOf(getParameter(ASSIGNEE, "false")));
        // The stored group arg is a string such as "[A, B]", turned back into a list so the
        // template can preselect those groups; a missing arg gives an empty list.
        map.put(SELECTED_GROUPS, handleStringTable(getParameter(SELECTED_GROUPS, "")));
        map.put(vmGroups, getVacationManagerGroups());
    }

    @Override
    protected void getVelocityParamsForView(Map<String, Object> map, AbstractDescriptor abstractDescriptor) {
        setDescriptor(abstractDescriptor);
        // The summary page gets only the ready-made label list built by getSelection.
        map.put("selection", getSelection());
    }

    @Override
    public Map<String, ?> getDescriptorParams(Map<String, Object> map) {
        Map<String, Object> params = new HashMap<>();

        params.put(REPORTER, getCheckboxValue(map, REPORTER));
        params.put(SUPERVISOR, getCheckboxValue(map, SUPERVISOR));
        params.put(CREATOR, getCheckboxValue(map, CREATOR));
        params.put(ASSIGNEE, getCheckboxValue(map, ASSIGNEE));
        params.put(SELECTED_GROUPS, getSelectedGroups(map, SELECTED_GROUPS));

        return params;
    }

    /**
     * Ticked HTML checkboxes submit "on" and unticked ones are left out of the form, so a missing
     * key or any other value yields false; extractSingleParam is inherited from the Jira base
     * factory.
     */
    private Boolean getCheckboxValue(Map<String, Object> conditionParams, String paramKey) {
        if (conditionParams != null && conditionParams.containsKey(paramKey)) {
            return extractSingleParam(conditionParams, paramKey).equals("on");
        }
        return false;
    }

    /**
     * The multi-select arrives as a String[] of enum names; when nothing was selected the key is
     * missing and an empty list is returned.
     */
    private List<String> getSelectedGroups(Map<String, Object> conditionParams, String paramKey) {
        List<String> groups = new LinkedList<>();
        String[] groupNames = (String[]) conditionParams.get(paramKey);

        if (groupNames != null) {
            for (String name : groupNames) {
                groups.add(name);
            }
        }

        return groups;
    }

    /**
     * Builds the group-picker options: the key is the enum name, which is what gets stored, and
     * the label is the enum name plus the configured Jira group name in parentheses, e.g. "X
     * (hr)", or the bare enum name when none is configured. Being a HashMap, the option order is
     * not fixed.
     */
    private Map<String, String> getVacationManagerGroups(){
        ConfigurationModel config = this.configurationService.getConfiguration();
        Map<String, String> groupsMap = new HashMap<>();

        for(VmGroup userGroup : VmGroup.values()){
            String groupName = " (" + config.getGroupName(userGroup) + ")";
            // Replaces the " (null)" text built on the line above when no group name is
            // configured.
            if(config.getGroupName(userGroup) == null){
                groupName = "";
            }
            groupsMap.put(userGroup.toString(), userGroup + groupName);
        }

        return groupsMap;
    }

    private List<String> getGroupsParameter(String paramKey){

        if (!(descriptor instanceof ConditionDescriptor)) {
            throw new IllegalArgumentException("Descriptor must be a ConditionDescriptor.");
        }
        List<String> groups = new LinkedList<>();
        ConditionDescriptor conditionDescriptor = (ConditionDescriptor) descriptor;
        String[] values = (String[]) conditionDescriptor.getArgs().get(paramKey);
        if (values != null) {
            for (String name : values) {
                groups.add(name);
            }
        }
        return groups;
    }

    /**
     * Reads one string arg of the current descriptor; a null, empty or whitespace-only value
     * returns defaultValue, so callers never get a blank string.
     */
    private String getParameter(String paramKey, String defaultValue) {
        if (!(descriptor instanceof ConditionDescriptor)) {
            throw new IllegalArgumentException("Descriptor must be a ConditionDescriptor.");
        }
        ConditionDescriptor conditionDescriptor = (ConditionDescriptor) descriptor;
        String value = (String) conditionDescriptor.getArgs().get(paramKey);
        if(value != null && value.trim().length() > 0) {
            return value;
        }
        return defaultValue;
    }

    public void setDescriptor(AbstractDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Parses the string form of a list by removing every "[" and "]", splitting on commas and
     * trimming each piece. E.g. "[A, B]" gives ["A", "B"], while "" gives an empty list because
     * the single empty piece is skipped; duplicates are kept.
     */
    private List<String> handleStringTable(String table){
        List<String> stringList = new LinkedList<>();
        table = table.replace("[", "").replace("]", "");
        String[] splitted = table.split(",");

        for(String s : splitted){
            if(!s.isEmpty()) {
                stringList.add(s.trim());
            }
        }

        return stringList;
    }

    /**
     * Builds the view-page summary: each ticked role in the fixed order reporter, supervisor,
     * creator, assignee, then one entry per stored group such as "X group (hr)", with the
     * configured name added only when one exists.
     */
    private List<String> getSelection() {

        List<String> selection = new LinkedList<>();

        //if a checkbox is selected, add to selection list
        if (Boolean.valueOf(getParameter(REPORTER, "false"))) {
            selection.add(REPORTER);
        }
        if (Boolean.valueOf(getParameter(SUPERVISOR, "false"))) {
            selection.add(SUPERVISOR);
        }
        if (Boolean.valueOf(getParameter(CREATOR, "false"))) {
            selection.add(CREATOR);
        }
        if (Boolean.valueOf(getParameter(ASSIGNEE, "false"))) {
            selection.add(ASSIGNEE);
        }

        //get list of selected groups
        List<String> groups = handleStringTable(getParameter(SELECTED_GROUPS, ""));

        if (groups != null){
            ConfigurationModel config = configurationService.getConfiguration();
            //for each selected group add name and additional information to selection list
            for (String group : groups) {
                String groupDescription = group + " group";
                // VmGroup.valueOf throws IllegalArgumentException if a stored name matches no enum
                // constant, so stored names must stay in step with VmGroup.
                VmGroup userGroup = VmGroup.valueOf(group);
                if(config.getGroupName(userGroup) != null) {
                    groupDescription += " (" + config.getGroupName(userGroup) + ")";
                }
                selection.add(groupDescription);
            }
        }
        return selection;
    }
}
