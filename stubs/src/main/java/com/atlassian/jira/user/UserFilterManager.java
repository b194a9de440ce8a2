/*
 * Part of the stand-in for the host (Jira): the user filter store of user picker fields, one
 * filter per field configuration.
 */
package com.atlassian.jira.user;

import com.atlassian.jira.issue.fields.config.FieldConfig;

public interface UserFilterManager {

    void updateFilter(FieldConfig fieldConfig, UserFilter filter);
}
