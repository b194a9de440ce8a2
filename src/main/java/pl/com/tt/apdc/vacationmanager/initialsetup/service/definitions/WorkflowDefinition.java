/*
 * Describes a workflow scheme to be set up from an imported workflow. It holds the scheme's name
 * and description, the imported workflow's name, the issue type ids the scheme covers, the screens
 * involved, and a mapping from status name to screen id. Most setters return this so a definition
 * can be built in one chain; setScreens and the mapping methods return nothing.
 * WorkflowDefinitionResult is an inner holder for the scheme and statuses produced by the setup.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.workflow.AssignableWorkflowScheme;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WorkflowDefinition {

    private String workflowSchemeName;
    private String workflowSchemeDescription;
    private String importedWorkflowName;
    /**
     * Null until setIssueTypesIds or addIssueTypeId is called, so getIssueTypesIds can return
     * null.
     */
    private List<String> issueTypesIds;
    private List<FieldScreen> screens;
    /**
     * Keyed by status name, with a screen id as value; it is created empty in the constructor, so
     * add and remove never meet a null map.
     */
    private Map<String, Long> screenToStatusMapping;

    public WorkflowDefinition(String workflowSchemeName, String workflowSchemeDescription, String importedWorkflowName, List<FieldScreen> screens) {
        this.workflowSchemeName = workflowSchemeName;
        this.workflowSchemeDescription = workflowSchemeDescription;
        this.importedWorkflowName = importedWorkflowName;
        this.screens = screens;
        this.screenToStatusMapping = new HashMap<>();
    }

    public String getWorkflowSchemeName() {
        return workflowSchemeName;
    }

    public WorkflowDefinition setWorkflowSchemeName(String workflowSchemeName) {
        this.workflowSchemeName = workflowSchemeName;
        return this;
    }

    public String getWorkflowSchemeDescription() {
        return workflowSchemeDescription;
    }

    public WorkflowDefinition setWorkflowSchemeDescription(String workflowSchemeDescription) {
        this.workflowSchemeDescription = workflowSchemeDescription;
        return this;
    }

    public String getImportedWorkflowName() {
        return importedWorkflowName;
    }

    public WorkflowDefinition setImportedWorkflowName(String importedWorkflowName) {
        this.importedWorkflowName = importedWorkflowName;
        return this;
    }

    public List<String> getIssueTypesIds() {
        return issueTypesIds;
    }

    public WorkflowDefinition setIssueTypesIds(List<String> issueTypesIds) {
        this.issueTypesIds = issueTypesIds;
        return this;
    }

    /**
     * Creates the list on first use. Ids are appended in call order and duplicates are kept, so
     * adding "10001" twice yields two entries.
     */
    public WorkflowDefinition addIssueTypeId(String id) {
        if (issueTypesIds == null) {
            issueTypesIds = new LinkedList<>();
        }
        issueTypesIds.add(id);
        return this;
    }

    public List<FieldScreen> getScreens() {
        return screens;
    }

    public void setScreens(List<FieldScreen> screens) {
        this.screens = screens;
    }

    /**
     * A second call with the same status name replaces the earlier screen id, since a HashMap
     * keeps one value per key.
     */
    public void addScreenToStatusMapping(String statusName, Long screenId){
        this.screenToStatusMapping.put(statusName, screenId);
    }

    public void removeScreenToStatusMapping(String statusName){
        this.screenToStatusMapping.remove(statusName);
    }

    public Map<String, Long> getScreenToStatusMapping() {
        return screenToStatusMapping;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing WorkflowDefinition; both fields
     * stay null until their setters run.
     */
    public class WorkflowDefinitionResult {
        private AssignableWorkflowScheme assignableWorkflowScheme;
        private List<Status> statuses;

        public AssignableWorkflowScheme getAssignableWorkflowScheme() {
            return assignableWorkflowScheme;
        }
        
        public List<Status> getStatuses() {
			return statuses;
		}

        public void setAssignableWorkflowScheme(AssignableWorkflowScheme assignableWorkflowScheme) {
            this.assignableWorkflowScheme = assignableWorkflowScheme;
        }
        
        public void setStatuses(List<Status> statuses) {
			this.statuses = statuses;
		}
    }
}
