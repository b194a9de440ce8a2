/*
 * Part of the stand-in for the host (Jira): issue search by JQL: the text is parsed into a query, and the
 * query run over the issues.
 */
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

public interface SearchService {

    ParseResult parseQuery(ApplicationUser user, String query);

    SearchResults search(ApplicationUser user, Query query, PagerFilter pagerFilter);

    /** The query parsed from JQL text. */
    class ParseResult {

        private final Query query;

        public ParseResult(Query query) {
            this.query = query;
        }

        public Query getQuery() {
            return query;
        }
    }
}
