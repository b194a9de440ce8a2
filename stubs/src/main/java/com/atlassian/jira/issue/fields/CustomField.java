/*
 * Part of the stand-in for the host (Jira): a custom field: id "customfield_<n>", name, type, and its value
 * on an issue.
 */
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.util.IssueChangeHolder;

public interface CustomField extends OrderableField {

    String getId();

    Long getIdAsLong();

    String getName();

    String getFieldName();

    CustomFieldType getCustomFieldType();

    Object getValue(Issue issue);

    void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder issueChangeHolder);
}
