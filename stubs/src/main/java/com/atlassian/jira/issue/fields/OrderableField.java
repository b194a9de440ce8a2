/*
 * Part of the stand-in for the host (Jira): a field that can be placed on a screen and a field layout.
 */
package com.atlassian.jira.issue.fields;

public interface OrderableField {

    String getId();
}
