/*
 * Part of the stand-in for the host (Jira): a field that has configuration schemes (only passed on).
 */
package com.atlassian.jira.issue.fields;

public interface ConfigurableField {
}
