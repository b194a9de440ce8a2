/*
 * Part of the stand-in for the host (Jira): the filter of a user picker field: whether it is on,
 * and the project role ids and group names whose members may be picked.
 */
package com.atlassian.jira.user;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class UserFilter {

    private final boolean enabled;
    private final Set<Long> roleIds;
    private final Set<String> groups;

    public UserFilter(boolean enabled, Collection<Long> roleIds, Collection<String> groups) {
        this.enabled = enabled;
        this.roleIds = roleIds == null ? Collections.emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(roleIds));
        this.groups = groups == null ? Collections.emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(groups));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Set<Long> getRoleIds() {
        return roleIds;
    }

    public Set<String> getGroups() {
        return groups;
    }

    @Override
    public String toString() {
        return "enabled=" + enabled + ", roles=" + roleIds + ", groups=" + groups;
    }
}
