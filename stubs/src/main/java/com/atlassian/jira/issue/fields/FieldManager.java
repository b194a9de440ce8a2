/*
 * Part of the stand-in for the host (Jira): the field registry.
 */
package com.atlassian.jira.issue.fields;

public interface FieldManager {

    ConfigurableField getConfigurableField(String id);
}
