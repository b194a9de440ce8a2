/*
 * Part of the stand-in for the host (Jira): an issue status.
 */
package com.atlassian.jira.issue.status;

public interface Status {

    String getId();

    String getName();
}
