/*
 * Part of the stand-in for the host (Jira): static lookup of a host component, from the same
 * registry as ComponentAccessor.
 */
package com.atlassian.sal.api.component;

import com.atlassian.jira.component.ComponentAccessor;

public class ComponentLocator {

    public static <T> T getComponent(Class<T> componentClass) {
        return ComponentAccessor.getComponent(componentClass);
    }
}
