/*
 * Part of the stand-in for the host (Jira): the issue status registry.
 */
package com.atlassian.jira.config;

import com.atlassian.jira.issue.status.Status;

import java.util.Collection;

public interface StatusManager {

    Collection<Status> getStatuses();

    Status createStatus(String name, String description, String iconUrl);
}
