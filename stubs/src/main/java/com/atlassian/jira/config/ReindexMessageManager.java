/*
 * Part of the stand-in for the host (Jira): keeps the message that the search index needs rebuilding.
 */
package com.atlassian.jira.config;

import com.atlassian.jira.user.ApplicationUser;

public interface ReindexMessageManager {

    void pushMessage(ApplicationUser user, String i18nTask);
}
