/*
 * Part of the stand-in for the host (Jira): the issue service. Transitions run through the
 * workflow runner (valid when the action leaves the issue's status and its conditions pass; the
 * run reports a refusal in its errors); deletion removes issues from the issue store.
 */
package standin.host;

import org.springframework.stereotype.Component;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.opensymphony.workflow.WorkflowException;

@Component
public class HostIssueService implements IssueService {

    private final IssueStore issueStore;
    private final WorkflowRunner workflowRunner;

    public HostIssueService(IssueStore issueStore, WorkflowRunner workflowRunner) {
        this.issueStore = issueStore;
        this.workflowRunner = workflowRunner;
    }

    @Override
    public TransitionValidationResult validateTransition(ApplicationUser user, Long issueId, int actionId, IssueInputParameters issueInputParameters) {
        MutableIssue issue = issueStore.getIssueObject(issueId);
        boolean valid;
        try {
            valid = issue != null && workflowRunner.isAvailable(issue, actionId);
        } catch (WorkflowException e) {
            valid = false;
        }
        return new TransitionValidationResult(valid, issue, actionId);
    }

    /** Runs the validated transition; the answer holds the refusal, if any. */
    @Override
    public Object transition(ApplicationUser user, TransitionValidationResult transitionValidationResult) {
        HostErrorCollection errors = new HostErrorCollection();
        if (!transitionValidationResult.isValid()) {
            return errors.addErrorMessage("The transition cannot be run.");
        }
        try {
            workflowRunner.transition(transitionValidationResult.getIssue(), transitionValidationResult.getActionId(), null);
        } catch (WorkflowException | com.atlassian.jira.workflow.WorkflowException e) {
            errors.addErrorMessage(e.getMessage());
        }
        return errors;
    }

    /** Valid when the issue exists and someone is logged in. */
    @Override
    public DeleteValidationResult validateDelete(ApplicationUser user, Long issueId) {
        MutableIssue issue = issueStore.getIssueObject(issueId);
        return new DeleteValidationResult(user != null && issue != null, issue);
    }

    @Override
    public ErrorCollection delete(ApplicationUser user, DeleteValidationResult deleteValidationResult) {
        HostErrorCollection errors = new HostErrorCollection();
        if (!deleteValidationResult.isValid()) {
            return errors.addErrorMessage("The issue cannot be deleted.");
        }
        issueStore.deleteIssueNoEvent(deleteValidationResult.getIssue());
        return errors;
    }
}
