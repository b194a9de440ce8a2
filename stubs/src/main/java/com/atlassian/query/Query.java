/*
 * Part of the stand-in for the host (Jira): a search query.
 */
package com.atlassian.query;

public interface Query {
}
