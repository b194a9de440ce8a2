/*
 * Part of the stand-in for the host (Jira): one field's place in a field layout.
 */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

public interface FieldLayoutItem {

    OrderableField getOrderableField();
}
