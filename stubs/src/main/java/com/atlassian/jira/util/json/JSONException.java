/*
 * Part of the stand-in for the host (Jira): the error a JSONObject operation may throw.
 */
package com.atlassian.jira.util.json;

public class JSONException extends Exception {
}
