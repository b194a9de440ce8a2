/*
 * Part of the stand-in for the host (Jira): the kind of thing an icon (avatar) belongs to; only
 * the issue type one is used.
 */
package com.atlassian.jira.icon;

public final class IconType {

    public static final IconType ISSUE_TYPE_ICON_TYPE = new IconType();

    private IconType() {
    }
}
