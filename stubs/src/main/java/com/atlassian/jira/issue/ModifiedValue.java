/*
 * Part of the stand-in for the host (Jira): a field value change; only the new value is read.
 */
package com.atlassian.jira.issue;

public class ModifiedValue {

    private final Object newValue;

    public ModifiedValue(Object oldValue, Object newValue) {
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
