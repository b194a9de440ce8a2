/*
 * Part of the stand-in for the host (Jira): base of a workflow post-function; the host passes
 * the issue being transitioned as the transient variable "issue".
 */
package com.atlassian.jira.workflow.function.issue;

import com.atlassian.jira.issue.MutableIssue;
import com.opensymphony.workflow.FunctionProvider;

import java.util.Map;

public abstract class AbstractJiraFunctionProvider implements FunctionProvider {

    protected MutableIssue getIssue(Map transientVars) {
        return (MutableIssue) transientVars.get("issue");
    }
}
