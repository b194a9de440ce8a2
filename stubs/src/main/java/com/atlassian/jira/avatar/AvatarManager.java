/*
 * Part of the stand-in for the host (Jira): the avatar store.
 */
package com.atlassian.jira.avatar;

import com.atlassian.jira.icon.IconType;

public interface AvatarManager {

    Long getDefaultAvatarId(IconType iconType);
}
