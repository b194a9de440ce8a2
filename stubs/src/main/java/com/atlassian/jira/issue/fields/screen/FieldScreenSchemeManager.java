/*
 * Part of the stand-in for the host (Jira): the screen scheme store. A screen scheme maps issue
 * operations to screens.
 */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

public interface FieldScreenSchemeManager {

    FieldScreenScheme createFieldScreenScheme(String name, String description);

    void addFieldScreenSchemeItem(FieldScreenScheme fieldScreenScheme, ScreenableIssueOperation issueOperation, FieldScreen fieldScreen);
}
