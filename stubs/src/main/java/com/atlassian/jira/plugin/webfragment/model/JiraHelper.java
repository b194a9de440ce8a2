/*
 * Part of the stand-in for the host (Jira): what a web condition is told about the page being
 * shown: its HTTP request.
 */
package com.atlassian.jira.plugin.webfragment.model;

import javax.servlet.http.HttpServletRequest;

public class JiraHelper {

    private final HttpServletRequest request;

    public JiraHelper(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
