/*
 * Part of the stand-in for the host (Jira): the result of a service call: its value, or the errors that
 * stopped it.
 */
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

public interface ServiceOutcome<T> {

    T get();

    boolean isValid();

    ErrorCollection getErrorCollection();
}
