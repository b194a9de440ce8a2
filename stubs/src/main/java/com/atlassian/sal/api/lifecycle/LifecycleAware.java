/*
 * Part of the stand-in for the host (Jira): a component that does start work. The host calls
 * onStart once the plugin has started and its ActiveObjects are ready.
 */
package com.atlassian.sal.api.lifecycle;

public interface LifecycleAware {

    void onStart();
}
