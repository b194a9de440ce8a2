/*
 * Part of the stand-in for the host (Jira): the screen store. A screen is created with one tab
 * holding the given fields in order.
 */
package com.atlassian.jira.issue.fields.screen;

import java.util.List;

public interface FieldScreenManager {

    FieldScreen createFieldScreen(String name, String description, String tabName, List<String> fieldIds);
}
