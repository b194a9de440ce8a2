/*
 * Part of the stand-in for the host (Jira): one configuration of a field within a field
 * configuration scheme (context).
 */
package com.atlassian.jira.issue.fields.config;

public interface FieldConfig {
}
