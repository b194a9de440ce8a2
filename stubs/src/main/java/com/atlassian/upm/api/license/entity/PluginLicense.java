/*
 * Part of the stand-in for the host (Jira): a plugin licence.
 */
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {

    boolean isEvaluation();

    boolean isValid();
}
