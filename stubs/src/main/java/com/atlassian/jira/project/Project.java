/*
 * Part of the stand-in for the host (Jira): a project.
 */
package com.atlassian.jira.project;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

public interface Project {

    Long getId();

    String getKey();

    Collection<IssueType> getIssueTypes();
}
