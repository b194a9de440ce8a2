/*
 * Part of the stand-in for the host (Jira): an issue type screen scheme: which
 * screen scheme each issue type uses.
 */
package com.atlassian.jira.issue.fields.screen.issuetype;

public interface IssueTypeScreenScheme {

    Long getId();
}
