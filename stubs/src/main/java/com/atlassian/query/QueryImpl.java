/*
 * Part of the stand-in for the host (Jira): an empty search query.
 */
package com.atlassian.query;

public class QueryImpl implements Query {

    public QueryImpl() {
    }
}
