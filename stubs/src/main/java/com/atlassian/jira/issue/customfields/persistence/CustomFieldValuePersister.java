/*
 * Part of the stand-in for the host (Jira): the custom field value store (a
 * constructor argument only).
 */
package com.atlassian.jira.issue.customfields.persistence;

public interface CustomFieldValuePersister {
}
