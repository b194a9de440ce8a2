/*
 * Part of the stand-in for the host (Jira): the project store.
 */
package com.atlassian.jira.project;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.user.ApplicationUser;

public interface ProjectManager {

    Project getProjectObj(Long id);

    Project getProjectByCurrentKey(String projectKey);

    Project createProject(ApplicationUser user, ProjectCreationData projectCreationData);
}
