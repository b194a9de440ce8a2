/*
 * Part of the stand-in for the host (Jira): the field layout store.
 */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;

public interface FieldLayoutManager {

    FieldLayout getFieldLayout(Issue issue);

    FieldLayoutScheme createFieldLayoutScheme(String name, String description);

    /** A new field layout with an item for every field, each with its default flags. */
    EditableFieldLayout createEditableFieldLayout(String name, String description);

    /** Uses the field layout for the issue type in the scheme; a null issue type id is the default entry. */
    void createFieldLayoutSchemeEntity(FieldLayoutScheme fieldLayoutScheme, String issueTypeId, Long fieldLayoutId);

    void addSchemeAssociation(Project project, Long fieldLayoutSchemeId);
}
