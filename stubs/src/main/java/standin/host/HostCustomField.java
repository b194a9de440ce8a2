/*
 * Part of the stand-in for the host (Jira): a custom field of the issue store, with the id
 * "customfield_<n>". Its values live on the issues; updateValue stores the new value on the issue.
 * Custom fields are equal when their ids are.
 */
package standin.host;

import java.util.Objects;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.util.IssueChangeHolder;

public class HostCustomField implements CustomField {

    private final Long id;
    private final String name;
    private final CustomFieldType customFieldType;

    public HostCustomField(Long id, String name, CustomFieldType customFieldType) {
        this.id = id;
        this.name = name;
        this.customFieldType = customFieldType;
    }

    @Override
    public String getId() {
        return "customfield_" + id;
    }

    @Override
    public Long getIdAsLong() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFieldName() {
        return name;
    }

    @Override
    public CustomFieldType getCustomFieldType() {
        return customFieldType;
    }

    @Override
    public Object getValue(Issue issue) {
        return issue.getCustomFieldValue(this);
    }

    @Override
    public void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder issueChangeHolder) {
        ((MutableIssue) issue).setCustomFieldValue(this, modifiedValue.getNewValue());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomField && Objects.equals(getId(), ((CustomField) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return name + " (" + getId() + ")";
    }
}
