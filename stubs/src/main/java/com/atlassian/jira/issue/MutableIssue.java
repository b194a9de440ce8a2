/*
 * Part of the stand-in for the host (Jira): an issue whose fields can be set.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;

public interface MutableIssue extends Issue {

    void setReporter(ApplicationUser reporter);

    void setAssignee(ApplicationUser assignee);

    void setSummary(String summary);

    void setCustomFieldValue(CustomField customField, Object value);
}
