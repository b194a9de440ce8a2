/*
 * Part of the stand-in for the host (Jira): the one registry behind every static component
 * lookup. The launcher sets the lookup from its Spring context.
 */
package com.atlassian.jira.component;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.function.Function;

public class ComponentAccessor {

    private static volatile Function<Class<?>, Object> componentLookup;

    public static void setComponentLookup(Function<Class<?>, Object> lookup) {
        componentLookup = lookup;
    }

    public static <T> T getComponent(Class<T> type) {
        Function<Class<?>, Object> lookup = componentLookup;
        if (lookup == null) {
            throw new IllegalStateException("No component lookup set, so " + type.getName() + " cannot be found");
        }
        return type.cast(lookup.apply(type));
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext() {
        return getComponent(JiraAuthenticationContext.class);
    }

    public static ConstantsManager getConstantsManager() {
        return getComponent(ConstantsManager.class);
    }
}
