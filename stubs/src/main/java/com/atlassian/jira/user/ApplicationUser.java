/*
 * Part of the stand-in for the host (Jira): a user of the host.
 */
package com.atlassian.jira.user;

public interface ApplicationUser {

    Long getId();

    String getKey();

    String getName();

    String getDisplayName();
}
