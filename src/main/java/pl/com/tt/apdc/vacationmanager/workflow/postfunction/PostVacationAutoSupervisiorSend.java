/*
 * Post-function that, after its own transition, tries to move the issue on through the workflow
 * action with id 31 on behalf of the logged-in user. IssueService first validates that transition
 * with an empty set of input parameters, and the transition runs only when validation passes. A
 * failed validation is dropped without error, so the issue then stays in its current status.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueInputParametersImpl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PostVacationAutoSupervisiorSend extends AbstractJiraFunctionProvider {

    private final StatusManager statusManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final WorkflowManager workflowManager;
    private final IssueService issueService;

    @Autowired
    public PostVacationAutoSupervisiorSend(@ComponentImport StatusManager statusManager,
                                           @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                                           @ComponentImport WorkflowManager workflowManager,
                                           @ComponentImport IssueService issueService) {
        this.workflowManager = workflowManager;
        this.statusManager = statusManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issueService = issueService;
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {

        Issue issue = getIssue(transientVars);
        IssueInputParameters issueInputParameters = new IssueInputParametersImpl();
        // 31 is the workflow action id passed to validateTransition; it must be available from the
        // issue's current status for validation to succeed, and the logged-in user both validates
        // and performs it.
        IssueService.TransitionValidationResult validationResult = issueService.validateTransition(jiraAuthenticationContext.getLoggedInUser(), issue.getId(), 31, issueInputParameters );
        // When validation fails, the errors held in validationResult are not reported and execute
        // returns normally, so the outer transition still completes.
        if (validationResult.isValid()){
            issueService.transition(jiraAuthenticationContext.getLoggedInUser(), validationResult);
        }
    }
}
