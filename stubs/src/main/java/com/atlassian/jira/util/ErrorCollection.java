/*
 * Part of the stand-in for the host (Jira): the errors a host service reports: messages and
 * errors by field.
 */
package com.atlassian.jira.util;

import java.util.Collection;
import java.util.Map;

public interface ErrorCollection {

    Collection<String> getErrorMessages();

    Map<String, String> getErrors();

    boolean hasAnyErrors();
}
