/*
 * Part of the stand-in for the host (Jira): the issue type screen scheme store. An issue type
 * screen scheme maps issue type ids (null: the default entry) to screen schemes and is assigned
 * to projects.
 */
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.project.Project;

public interface IssueTypeScreenSchemeManager {

    IssueTypeScreenScheme createIssueTypeScreenScheme(String name, String description);

    void addEntity(IssueTypeScreenScheme issueTypeScreenScheme, String issueTypeId, FieldScreenScheme fieldScreenScheme);

    void addSchemeAssociation(Project project, IssueTypeScreenScheme issueTypeScreenScheme);
}
