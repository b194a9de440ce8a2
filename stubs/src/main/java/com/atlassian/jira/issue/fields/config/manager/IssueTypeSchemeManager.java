/*
 * Part of the stand-in for the host (Jira): the issue type scheme store.
 */
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.fields.config.FieldConfigScheme;

import java.util.Collection;
import java.util.List;

public interface IssueTypeSchemeManager {

    FieldConfigScheme create(String name, String description, List<String> optionIds);

    List<FieldConfigScheme> getAllSchemes();

    FieldConfigScheme update(FieldConfigScheme scheme, Collection<String> optionIds);

    void removeOptionFromAllSchemes(String optionId);
}
