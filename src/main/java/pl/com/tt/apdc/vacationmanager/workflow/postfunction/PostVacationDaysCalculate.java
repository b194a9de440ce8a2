/*
 * Workflow post function that takes the issue being transitioned from the transient variables and
 * hands it to the workflow service. The service counts the reporter's vacation days for the
 * issue's date range and stores the count in the hidden used-days field.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.workflow.service.WorkflowService;

/**
 * Workflow function provider that is calculating vacation days required for a user to use in the workflow of Vacation Application.
 */
@Component
public class PostVacationDaysCalculate extends AbstractJiraFunctionProvider {
    private final WorkflowService workflowService;

    @Autowired
    public PostVacationDaysCalculate(WorkflowService workflowService) {
        this.workflowService = workflowService;
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        MutableIssue issue = getIssue(transientVars);

        // The stored count is what PostVacationDaysRestore later reads back, rounding any fraction
        // up, to return days to the reporter.
        workflowService.updateCalculatedVacationDays(issue);
    }
}
