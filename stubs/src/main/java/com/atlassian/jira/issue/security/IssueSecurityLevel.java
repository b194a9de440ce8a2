/*
 * Part of the stand-in for the host (Jira): a level of an issue security scheme.
 */
package com.atlassian.jira.issue.security;

public interface IssueSecurityLevel {

    Long getId();
}
