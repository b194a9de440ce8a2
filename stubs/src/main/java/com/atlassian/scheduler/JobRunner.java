/*
 * Part of the stand-in for the host (Jira): code the scheduler runs for the jobs scheduled under
 * its JobRunnerKey.
 */
package com.atlassian.scheduler;

public interface JobRunner {

    JobRunnerResponse runJob(JobRunnerRequest request);
}
