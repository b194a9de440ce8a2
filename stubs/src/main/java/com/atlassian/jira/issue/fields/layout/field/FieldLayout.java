/*
 * Part of the stand-in for the host (Jira): a field layout (field configuration): its items, one
 * per field.
 */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

import java.util.List;

public interface FieldLayout {

    Long getId();

    List<FieldLayoutItem> getFieldLayoutItems();

    FieldLayoutItem getFieldLayoutItem(String fieldId);

    FieldLayoutItem getFieldLayoutItem(OrderableField orderableField);
}
