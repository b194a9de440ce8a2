/*
 * Part of the stand-in for the host (Jira): the type of a custom field, known by its key.
 */
package com.atlassian.jira.issue.customfields;

public interface CustomFieldType {

    String getKey();
}
