/*
 * Part of the stand-in for the host (Jira): a screen of fields.
 */
package com.atlassian.jira.issue.fields.screen;

public interface FieldScreen {

    Long getId();
}
