/*
 * Part of the stand-in for the host (Jira): how a job is to run: its runner's key, run mode,
 * parameters and schedule. Each with.. call gives a new JobConfig.
 */
package com.atlassian.scheduler.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class JobConfig {

    private final JobRunnerKey jobRunnerKey;
    private final RunMode runMode;
    private final Map<String, Serializable> parameters;
    private final Schedule schedule;

    private JobConfig(JobRunnerKey jobRunnerKey, RunMode runMode, Map<String, Serializable> parameters, Schedule schedule) {
        this.jobRunnerKey = jobRunnerKey;
        this.runMode = runMode;
        this.parameters = parameters;
        this.schedule = schedule;
    }

    public static JobConfig forJobRunnerKey(JobRunnerKey jobRunnerKey) {
        return new JobConfig(jobRunnerKey, null, new HashMap<>(), null);
    }

    public JobConfig withRunMode(RunMode runMode) {
        return new JobConfig(jobRunnerKey, runMode, parameters, schedule);
    }

    public JobConfig withParameters(Map<String, Serializable> parameters) {
        return new JobConfig(jobRunnerKey, runMode, new HashMap<>(parameters), schedule);
    }

    public JobConfig withSchedule(Schedule schedule) {
        return new JobConfig(jobRunnerKey, runMode, parameters, schedule);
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
