/*
 * Part of the stand-in for the host (Jira): groups and their members.
 */
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface GroupManager {

    boolean groupExists(String groupName);

    Group getGroup(String groupName);

    Collection<String> getGroupNamesForUser(ApplicationUser user);

    Collection<ApplicationUser> getUsersInGroup(Group group);

    boolean isUserInGroup(ApplicationUser user, Group group);

    /**
     * Declares no checked exceptions, unlike Jira, whose version of this method throws several.
     */
    void addUserToGroup(ApplicationUser user, Group group);

    void removeUserFromGroup(ApplicationUser user, Group group);
}
