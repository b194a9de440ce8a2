/*
 * Part of the stand-in for the host (Jira): where a job runs.
 */
package com.atlassian.scheduler.config;

public enum RunMode {
    RUN_LOCALLY
}
