/*
 * Part of the stand-in for the host (Jira): the page of search results asked for; only the
 * unlimited one (every result) is used.
 */
package com.atlassian.jira.web.bean;

public class PagerFilter {

    private PagerFilter() {
    }

    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter();
    }
}
