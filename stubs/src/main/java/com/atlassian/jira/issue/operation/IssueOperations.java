/*
 * Part of the stand-in for the host (Jira): the issue operations that show a screen.
 */
package com.atlassian.jira.issue.operation;

public interface IssueOperations {

    ScreenableIssueOperation CREATE_ISSUE_OPERATION = new ScreenableIssueOperation() { };

    ScreenableIssueOperation EDIT_ISSUE_OPERATION = new ScreenableIssueOperation() { };

    ScreenableIssueOperation VIEW_ISSUE_OPERATION = new ScreenableIssueOperation() { };
}
