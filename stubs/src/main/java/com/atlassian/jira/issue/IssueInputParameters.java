/*
 * Part of the stand-in for the host (Jira): the field values sent with an issue operation.
 */
package com.atlassian.jira.issue;

public interface IssueInputParameters {
}
