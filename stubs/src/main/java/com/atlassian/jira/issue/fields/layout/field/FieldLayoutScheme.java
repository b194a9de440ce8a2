/*
 * Part of the stand-in for the host (Jira): a field layout scheme.
 */
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayoutScheme {

    Long getId();
}
