/*
 * Post-function that copies a user from one issue field to another during a transition. The
 * src-field arg, written by PostUserpickerSetFactory, holds "null", "reporter", "assignee",
 * "vm_default" or a custom field id, and getFieldValueFromId resolves it to a user. execute then
 * writes that user to the reporter, the assignee or the custom field named by dest-field. A "null"
 * source clears the destination.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.WorkflowException;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Component
public class PostUserpickerSet extends AbstractJiraFunctionProvider {

    private final CustomFieldManager customFieldManager;
    private final ConfigurationService configurationService;

    @Autowired
    public PostUserpickerSet(@ComponentImport CustomFieldManager customFieldManager, ConfigurationService configurationService) {
        this.customFieldManager = customFieldManager;
        this.configurationService = configurationService;
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {

        MutableIssue issue = getIssue(transientVars);
        String srcField = (String) args.get("src-field");
        String destField = (String) args.get("dest-field");

        ApplicationUser user = null;

        // The "null" option means clear the destination, so user stays null and is written as it
        // is.
        if (!"null".equals(srcField)) {
            user = getFieldValueFromId(srcField, issue);
        }

        // Reporter and assignee are system fields set directly; any other value is looked up as a
        // full custom field id, and an unknown id stops the transition with a WorkflowException.
        switch (destField){
            case "reporter":
                issue.setReporter(user);
                break;
            case "assignee":
                issue.setAssignee(user);
                break;
            default:
                CustomField customField = customFieldManager.getCustomFieldObject(destField);
                if (customField != null){
                    issue.setCustomFieldValue(customField, user);
                } else {
                    throw new WorkflowException("PostUserpickerSet Exception, cannot find field: " + destField);
                }
                break;
        }
    }

    /**
     * Custom field source ids come as full ids ("customfield_10100"); the prefix is dropped
     * because getApplicationUserFromUserPickerField adds it itself.
     */
    protected ApplicationUser getFieldValueFromId(String id, Issue issue) {
        // vm_default uses the supervisor field set in the plugin configuration; its id is turned
        // into a string and goes through the same lookup as the other custom fields.
        switch (id) {
            case "null":
                return null;
            case "reporter":
                return issue.getReporterUser();
            case "assignee":
                return issue.getAssigneeUser();
            case "vm_default":
                return getApplicationUserFromUserPickerField(String.valueOf(configurationService.getConfiguration().getFieldId(VmField.SUPERVISOR)), issue);
            default:
                return getApplicationUserFromUserPickerField(id.replaceFirst("^customfield_", ""), issue);
        }
    }

    /**
     * Rebuilds the full id by adding the "customfield_" prefix, e.g. "10200" looks up
     * "customfield_10200"; returns null when no such field exists, and casts the field value to
     * ApplicationUser, so the field must hold a single user.
     */
    public ApplicationUser getApplicationUserFromUserPickerField(String fieldId, Issue issue) {
        CustomField customField = customFieldManager.getCustomFieldObject("customfield_" + fieldId);
        if (customField != null) {
            return (ApplicationUser) issue.getCustomFieldValue(customField);
        }
        return null;
    }
}
