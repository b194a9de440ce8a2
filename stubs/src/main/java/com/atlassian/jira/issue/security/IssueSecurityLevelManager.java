/*
 * Part of the stand-in for the host (Jira): the issue security level store.
 */
package com.atlassian.jira.issue.security;

import java.util.List;

public interface IssueSecurityLevelManager {

    List<IssueSecurityLevel> getIssueSecurityLevels(Long schemeId);

    IssueSecurityLevel getSecurityLevelByNameAndSchema(String name, Long schemeId);

    void clearUsersLevels();
}
