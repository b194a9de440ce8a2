/*
 * Part of the stand-in for the host (Jira): an issue type.
 */
package com.atlassian.jira.issue.issuetype;

public interface IssueType {

    String getId();

    String getName();

    String getDescription();

    String getNameTranslation();
}
