/*
 * Part of the stand-in for the host (Jira): what the scheduler tells a job runner about the run.
 */
package com.atlassian.scheduler;

public interface JobRunnerRequest {
}
