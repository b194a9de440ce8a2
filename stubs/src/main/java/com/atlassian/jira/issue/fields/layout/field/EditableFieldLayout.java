/*
 * Part of the stand-in for the host (Jira): a field configuration whose items can be shown,
 * hidden, made required or made optional.
 */
package com.atlassian.jira.issue.fields.layout.field;

public interface EditableFieldLayout extends FieldLayout {

    void show(FieldLayoutItem fieldLayoutItem);

    void hide(FieldLayoutItem fieldLayoutItem);

    void makeRequired(FieldLayoutItem fieldLayoutItem);

    void makeOptional(FieldLayoutItem fieldLayoutItem);
}
