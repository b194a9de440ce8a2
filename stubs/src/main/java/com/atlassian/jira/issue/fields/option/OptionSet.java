/*
 * Part of the stand-in for the host (Jira): the option ids of one field configuration.
 */
package com.atlassian.jira.issue.fields.option;

import java.util.Collection;

public interface OptionSet {

    Collection<String> getOptionIds();
}
