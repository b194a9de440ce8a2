/*
 * Part of the stand-in for the host (Jira): a field configuration scheme (an issue type scheme among
 * them).
 */
package com.atlassian.jira.issue.fields.config;

public interface FieldConfigScheme {

    Long getId();

    String getName();

    FieldConfig getOneAndOnlyConfig();
}
