/*
 * Part of the stand-in for the host (Jira): custom field helpers. The contexts built here are the
 * ids of the projects they cover (none for a global context).
 */
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.project.ProjectManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomFieldUtils {

    public static List buildJiraIssueContexts(boolean global, Long[] projectIds, ProjectManager projectManager) {
        List<Long> contexts = new ArrayList<>();
        if (!global && projectIds != null) {
            contexts.addAll(Arrays.asList(projectIds));
        }
        return contexts;
    }
}
