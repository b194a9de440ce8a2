/*
 * Part of the stand-in for the host (Jira): the filter of a user picker field (whether it is on,
 * the project role ids and group names whose members may be picked). Nothing reads it back, so
 * nothing of it is kept.
 */
package com.atlassian.jira.user;

import java.util.Collection;

public final class UserFilter {

    public UserFilter(boolean enabled, Collection<Long> roleIds, Collection<String> groups) {
    }
}
