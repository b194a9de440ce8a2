/*
 * Part of the stand-in for the host (Jira): the custom field types' config store (a
 * constructor argument only).
 */
package com.atlassian.jira.issue.customfields.manager;

public interface GenericConfigManager {
}
