/*
 * Part of the stand-in for the host (Jira): how a job run ended.
 */
package com.atlassian.scheduler;

public class JobRunnerResponse {

    private JobRunnerResponse() {
    }

    public static JobRunnerResponse success() {
        return new JobRunnerResponse();
    }
}
