/*
 * Part of the stand-in for the host (Jira): the issue type registry.
 */
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

public interface IssueTypeManager {

    IssueType getIssueType(String id);

    IssueType createIssueType(String name, String description, Long avatarId);

    Collection<IssueType> getIssueTypes();
}
