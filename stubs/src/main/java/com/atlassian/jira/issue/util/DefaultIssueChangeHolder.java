/*
 * Part of the stand-in for the host (Jira): an issue change holder.
 */
package com.atlassian.jira.issue.util;

public class DefaultIssueChangeHolder implements IssueChangeHolder {
}
