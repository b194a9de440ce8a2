/*
 * Part of the stand-in for the host (Jira): a job the scheduler holds.
 */
package com.atlassian.scheduler.status;

import java.util.Date;

import com.atlassian.scheduler.config.JobId;

public interface JobDetails {

    JobId getJobId();

    /** When the job runs next, or null. */
    Date getNextRunTime();
}
