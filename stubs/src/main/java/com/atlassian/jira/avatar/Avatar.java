/*
 * Part of the stand-in for the host (Jira): an avatar image; the plugin only uses its size names.
 */
package com.atlassian.jira.avatar;

public interface Avatar {

    enum Size {
        SMALL
    }
}
