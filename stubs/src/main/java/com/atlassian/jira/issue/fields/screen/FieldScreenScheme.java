/*
 * Part of the stand-in for the host (Jira): a screen scheme: which screen each issue operation
 * shows.
 */
package com.atlassian.jira.issue.fields.screen;

public interface FieldScreenScheme {

    Long getId();
}
