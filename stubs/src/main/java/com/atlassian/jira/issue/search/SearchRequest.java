/*
 * Part of the stand-in for the host (Jira): a search request holding its query.
 */
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public class SearchRequest {

    private Query query;

    public SearchRequest(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }
}
