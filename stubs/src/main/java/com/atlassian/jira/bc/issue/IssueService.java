/*
 * Part of the stand-in for the host (Jira): issue operations with validation first: a transition run on
 * an issue, and an issue's deletion.
 */
package com.atlassian.jira.bc.issue;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

public interface IssueService {

    TransitionValidationResult validateTransition(ApplicationUser user, Long issueId, int actionId, IssueInputParameters issueInputParameters);

    Object transition(ApplicationUser user, TransitionValidationResult transitionValidationResult);

    DeleteValidationResult validateDelete(ApplicationUser user, Long issueId);

    ErrorCollection delete(ApplicationUser user, DeleteValidationResult deleteValidationResult);

    /** Whether the transition may run, with the issue and the workflow action it runs. */
    class TransitionValidationResult {

        private final boolean valid;
        private final MutableIssue issue;
        private final int actionId;

        public TransitionValidationResult(boolean valid, MutableIssue issue, int actionId) {
            this.valid = valid;
            this.issue = issue;
            this.actionId = actionId;
        }

        public boolean isValid() {
            return valid;
        }

        public MutableIssue getIssue() {
            return issue;
        }

        public int getActionId() {
            return actionId;
        }
    }

    /** Whether the issue may be deleted, with the issue. */
    class DeleteValidationResult {

        private final boolean valid;
        private final MutableIssue issue;

        public DeleteValidationResult(boolean valid, MutableIssue issue) {
            this.valid = valid;
            this.issue = issue;
        }

        public boolean isValid() {
            return valid;
        }

        public MutableIssue getIssue() {
            return issue;
        }
    }
}
