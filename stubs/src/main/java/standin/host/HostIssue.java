/*
 * Part of the stand-in for the host (Jira): an issue of the issue store, with its project, issue
 * type, status, people, summary and custom field values (kept by custom field id). The store hands
 * out this one object per issue, so a change made on it is the stored state.
 */
package standin.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public class HostIssue implements MutableIssue {

    private final Long id;
    private final String key;
    private final Project project;
    private final ApplicationUser creator;
    private final IssueType issueType;
    private volatile Status status;
    private volatile String summary;
    private volatile ApplicationUser reporter;
    private volatile ApplicationUser assignee;
    private final Map<String, Object> customFieldValues = new ConcurrentHashMap<>();

    public HostIssue(Long id, String key, Project project, IssueType issueType, ApplicationUser creator) {
        this.id = id;
        this.key = key;
        this.project = project;
        this.issueType = issueType;
        this.creator = creator;
        this.reporter = creator;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
    }

    public Project getProjectObject() {
        return project;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public void setSummary(String summary) {
        // A set here changes the stored issue at once, for every holder of it, unlike Jira, where
        // a MutableIssue's change is only kept once the issue is updated through the issue
        // manager.
        this.summary = summary;
    }

    @Override
    public ApplicationUser getReporter() {
        return reporter;
    }

    @Override
    public ApplicationUser getReporterUser() {
        return reporter;
    }

    @Override
    public void setReporter(ApplicationUser reporter) {
        this.reporter = reporter;
    }

    @Override
    public ApplicationUser getAssignee() {
        return assignee;
    }

    @Override
    public ApplicationUser getAssigneeUser() {
        return assignee;
    }

    @Override
    public void setAssignee(ApplicationUser assignee) {
        this.assignee = assignee;
    }

    @Override
    public ApplicationUser getCreator() {
        return creator;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public String getIssueTypeId() {
        return issueType == null ? null : issueType.getId();
    }

    @Override
    public IssueType getIssueType() {
        return issueType;
    }

    @Override
    public Object getCustomFieldValue(CustomField customField) {
        return customField == null ? null : customFieldValues.get(customField.getId());
    }

    /** Stores the value; null clears it. */
    @Override
    public void setCustomFieldValue(CustomField customField, Object value) {
        if (value == null) {
            customFieldValues.remove(customField.getId());
        } else {
            customFieldValues.put(customField.getId(), value);
        }
    }

    @Override
    public String toString() {
        return key;
    }
}
