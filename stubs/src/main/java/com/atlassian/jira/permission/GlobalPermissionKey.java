/*
 * Part of the stand-in for the host (Jira): the key of a global permission. ADMINISTER, the one
 * key the plugin uses, is the only one, so keys compare by identity.
 */
package com.atlassian.jira.permission;

public final class GlobalPermissionKey {

    public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey();

    private GlobalPermissionKey() {
    }
}
