/*
 * Part of the stand-in for the host (Jira): an issue could not be removed.
 */
package com.atlassian.jira.exception;

public class RemoveException extends Exception {
}
