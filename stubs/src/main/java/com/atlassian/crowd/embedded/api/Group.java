/*
 * Part of the stand-in for the host (Jira): a group of the user directory, known by its name.
 */
package com.atlassian.crowd.embedded.api;

public interface Group {

    String getName();
}
