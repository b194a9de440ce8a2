/*
 * Part of the stand-in for the host (Jira): the host's constants (issue types among them).
 */
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

public interface ConstantsManager {

    Collection<IssueType> getAllIssueTypeObjects();
}
