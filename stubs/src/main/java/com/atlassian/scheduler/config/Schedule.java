/*
 * Part of the stand-in for the host (Jira): when a job runs, as a cron expression (seconds
 * minutes hours day-of-month month day-of-week).
 */
package com.atlassian.scheduler.config;

public final class Schedule {

    private final String cronExpression;

    private Schedule(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public static Schedule forCronExpression(String cronExpression) {
        return new Schedule(cronExpression);
    }

    /** Read by the host's scheduler. */
    public String getCronExpression() {
        return cronExpression;
    }
}
