/*
 * Part of the stand-in for the host (Jira): the options (issue type ids of an issue type scheme)
 * that a field configuration holds.
 */
package com.atlassian.jira.issue.fields.option;

import com.atlassian.jira.issue.fields.config.FieldConfig;

public interface OptionSetManager {

    OptionSet getOptionsForConfig(FieldConfig config);
}
