/*
 * Part of the stand-in for the host (Jira): how an issue update is made, put together with its
 * builder. Whether mail is sent is not read (the host sends none), so not kept.
 */
package com.atlassian.jira.issue;

public class UpdateIssueRequest {

    private UpdateIssueRequest() {
    }

    public static UpdateIssueRequestBuilder builder() {
        return new UpdateIssueRequestBuilder();
    }

    /** Builds an update request. */
    public static class UpdateIssueRequestBuilder {

        public UpdateIssueRequestBuilder sendMail(boolean sendMail) {
            return this;
        }

        public UpdateIssueRequest build() {
            return new UpdateIssueRequest();
        }
    }
}
