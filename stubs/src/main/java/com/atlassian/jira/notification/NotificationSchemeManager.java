/*
 * Part of the stand-in for the host (Jira): the notification scheme store the setup wizard
 * creates its scheme in and assigns it to the project.
 */
package com.atlassian.jira.notification;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;

public interface NotificationSchemeManager {

    Scheme createSchemeObject(String name, String description);

    Scheme createSchemeAndEntities(Scheme scheme);

    Scheme getSchemeObject(String name);

    void addSchemeToProject(Project project, Scheme scheme);
}
