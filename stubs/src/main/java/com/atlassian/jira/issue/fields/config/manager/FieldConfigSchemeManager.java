/*
 * Part of the stand-in for the host (Jira): the field configuration scheme store.
 */
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;

import java.util.List;

public interface FieldConfigSchemeManager {

    FieldConfigScheme getFieldConfigScheme(Long id);

    FieldConfigScheme updateFieldConfigScheme(FieldConfigScheme scheme, List<?> contexts, ConfigurableField field);

    List<FieldConfigScheme> getConfigSchemesForField(ConfigurableField field);
}
