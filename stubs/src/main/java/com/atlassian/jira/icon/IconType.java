/*
 * Part of the stand-in for the host (Jira): the kind of thing an icon (avatar) belongs to.
 */
package com.atlassian.jira.icon;

public final class IconType {

    public static final IconType ISSUE_TYPE_ICON_TYPE = new IconType("issuetype");

    private final String key;

    private IconType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
