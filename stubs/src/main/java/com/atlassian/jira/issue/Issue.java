/*
 * Part of the stand-in for the host (Jira): an issue, read-only: id, key, summary, people, status, issue
 * type and custom field values.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.user.ApplicationUser;

public interface Issue {

    Long getId();

    String getKey();

    String getSummary();

    ApplicationUser getReporter();

    ApplicationUser getReporterUser();

    ApplicationUser getAssignee();

    ApplicationUser getAssigneeUser();

    ApplicationUser getCreator();

    Status getStatus();

    String getIssueTypeId();

    IssueType getIssueType();

    Object getCustomFieldValue(CustomField customField);
}
