/*
 * Part of the stand-in for the host (Jira): collects the changes made to an issue.
 */
package com.atlassian.jira.issue.util;

public interface IssueChangeHolder {
}
