/*
 * Part of the stand-in for the host (Jira): a field value change: the old value and the new one.
 */
package com.atlassian.jira.issue;

public class ModifiedValue {

    private final Object oldValue;
    private final Object newValue;

    public ModifiedValue(Object oldValue, Object newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
