/*
 * Part of the stand-in for the host (Jira): an upgrade task of the plugin's entity model, run by the host
 * when the stored model version is older than the task's.
 */
package com.atlassian.activeobjects.external;

public interface ActiveObjectsUpgradeTask {

    ModelVersion getModelVersion();

    void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects);
}
