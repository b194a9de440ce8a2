/*
 * Part of the stand-in for the host (Jira): how a job is to run: its runner's key and schedule.
 * The run mode and parameters are not read, so not kept. withSchedule gives a new JobConfig.
 */
package com.atlassian.scheduler.config;

import java.io.Serializable;
import java.util.Map;

public final class JobConfig {

    private final JobRunnerKey jobRunnerKey;
    private final Schedule schedule;

    private JobConfig(JobRunnerKey jobRunnerKey, Schedule schedule) {
        this.jobRunnerKey = jobRunnerKey;
        this.schedule = schedule;
    }

    public static JobConfig forJobRunnerKey(JobRunnerKey jobRunnerKey) {
        return new JobConfig(jobRunnerKey, null);
    }

    public JobConfig withRunMode(RunMode runMode) {
        return this;
    }

    public JobConfig withParameters(Map<String, Serializable> parameters) {
        return this;
    }

    public JobConfig withSchedule(Schedule schedule) {
        return new JobConfig(jobRunnerKey, schedule);
    }

    /** Read by the host's scheduler: the runner to run. */
    public JobRunnerKey getJobRunnerKey() {
        return jobRunnerKey;
    }

    /** Read by the host's scheduler: when to run it. */
    public Schedule getSchedule() {
        return schedule;
    }
}
