/*
 * Part of the stand-in for the host (Jira): thrown when the scheduler can't schedule a job.
 */
package com.atlassian.scheduler;

public class SchedulerServiceException extends Exception {
}
