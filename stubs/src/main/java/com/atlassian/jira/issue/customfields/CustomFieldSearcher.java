/*
 * Part of the stand-in for the host (Jira): the searcher a custom field is created with.
 */
package com.atlassian.jira.issue.customfields;

public interface CustomFieldSearcher {
}
