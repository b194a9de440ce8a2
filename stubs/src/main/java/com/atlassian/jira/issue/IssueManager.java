/*
 * Part of the stand-in for the host (Jira): the issue store.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.user.ApplicationUser;

public interface IssueManager {

    MutableIssue getIssueObject(Long id);

    void deleteIssueNoEvent(Issue issue) throws RemoveException;

    Issue updateIssue(ApplicationUser user, MutableIssue issue, UpdateIssueRequest updateIssueRequest);
}
