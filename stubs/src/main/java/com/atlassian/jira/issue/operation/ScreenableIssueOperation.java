/*
 * Part of the stand-in for the host (Jira): an issue operation that shows a screen.
 */
package com.atlassian.jira.issue.operation;

public interface ScreenableIssueOperation {
}
