/*
 * Part of the stand-in for the host (Jira): the host's unchecked workflow error.
 */
package com.atlassian.jira.workflow;

public class WorkflowException extends RuntimeException {

    public WorkflowException(String message) {
        super(message);
    }
}
