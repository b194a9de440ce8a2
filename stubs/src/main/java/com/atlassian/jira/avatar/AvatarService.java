/*
 * Part of the stand-in for the host (Jira): the users' avatar pictures, known by their URLs.
 */
package com.atlassian.jira.avatar;

import com.atlassian.jira.user.ApplicationUser;

import java.net.URI;

public interface AvatarService {

    URI getAvatarURL(ApplicationUser remoteUser, ApplicationUser avatarUser, Avatar.Size size);
}
