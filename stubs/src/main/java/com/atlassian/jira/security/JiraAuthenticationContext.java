/*
 * Part of the stand-in for the host (Jira): who is logged in for the current request (null when
 * nobody is).
 */
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

public interface JiraAuthenticationContext {

    ApplicationUser getLoggedInUser();
}
