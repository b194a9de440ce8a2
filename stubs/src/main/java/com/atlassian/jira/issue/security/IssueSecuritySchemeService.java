/*
 * Part of the stand-in for the host (Jira): assigns an issue security scheme to a project.
 */
package com.atlassian.jira.issue.security;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;

public interface IssueSecuritySchemeService {

    ServiceOutcome<Void> assignSchemeToProject(ApplicationUser user, Long projectId, Long schemeId, Map<Long, Long> oldToNewSecurityLevelMappings);
}
