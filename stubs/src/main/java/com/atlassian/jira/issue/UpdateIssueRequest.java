/*
 * Part of the stand-in for the host (Jira): how an issue update is made (whether mail is sent), put
 * together with its builder.
 */
package com.atlassian.jira.issue;

public class UpdateIssueRequest {

    private final boolean sendMail;

    private UpdateIssueRequest(boolean sendMail) {
        this.sendMail = sendMail;
    }

    public static UpdateIssueRequestBuilder builder() {
        return new UpdateIssueRequestBuilder();
    }

    /** Builds an update request; mail is sent unless told otherwise. */
    public static class UpdateIssueRequestBuilder {

        private boolean sendMail = true;

        public UpdateIssueRequestBuilder sendMail(boolean sendMail) {
            this.sendMail = sendMail;
            return this;
        }

        public UpdateIssueRequest build() {
            return new UpdateIssueRequest(sendMail);
        }
    }
}
