/*
 * Part of the stand-in for the host (Jira): issue input parameters; the plugin sends them empty.
 */
package com.atlassian.jira.issue;

public class IssueInputParametersImpl implements IssueInputParameters {
}
