/*
 * Post-function that hands the transitioning issue to WorkflowService.updateDescription when
 * automatic summary is switched on in the plugin configuration. The setting is read on every
 * execution, so changing it takes effect without editing the workflow; the args and property set
 * are not read.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.workflow.service.WorkflowService;

@Component
public class PostSummaryFieldSetter extends AbstractJiraFunctionProvider {

    private final ConfigurationService configurationService;
    private final WorkflowService workflowService;

    @Autowired
    public PostSummaryFieldSetter(ConfigurationService configurationService, WorkflowService workflowService) {
        this.configurationService = configurationService;
        this.workflowService = workflowService;
    }

    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        if (configurationService.getConfiguration().getAutomaticSummary()){

            // getIssue takes the issue from the transient workflow variables that Jira passes to
            // the post-function.
            MutableIssue issue = getIssue(transientVars);
            workflowService.updateDescription(issue);
        }
    }
}
