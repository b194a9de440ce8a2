/*
 * Part of the stand-in for the host (Jira): runs the workflow that the setup wizard imported (the
 * osworkflow descriptor the workflow manager keeps for the issue's project and issue type). An
 * action checks its conditions (restrict-to), runs its validators, moves the issue to the status
 * of its result step (the step's jira.status.id) and runs its post-functions. Each condition,
 * validator and function class is created through the Spring context and gets the descriptor's
 * args and the transient variables "issue" (the MutableIssue) and "comment" (only when one was
 * given). A refusal is a WorkflowException; a failing post-function leaves the issue in its old
 * status.
 */
package standin.host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.status.Status;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.ConditionsDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

@Component
public class WorkflowRunner {

    private static final String STATUS_ID_META = "jira.status.id";

    private final ApplicationContext context;
    private final HostWorkflowManager workflowManager;
    private final HostStatusManager statusManager;
    private final IssueStore issueStore;

    public WorkflowRunner(ApplicationContext context, HostWorkflowManager workflowManager,
                          HostStatusManager statusManager, IssueStore issueStore) {
        this.context = context;
        this.workflowManager = workflowManager;
        this.statusManager = statusManager;
        this.issueStore = issueStore;
    }

    /** Runs the initial action on a new issue of the store; a refused issue is removed again. */
    public void create(MutableIssue issue) throws WorkflowException {
        WorkflowDescriptor workflow = workflow(issue);
        try {
            run(workflow, (ActionDescriptor) workflow.getInitialActions().get(0), issue, null);
        } catch (WorkflowException | RuntimeException e) {
            issueStore.deleteIssueNoEvent(issue);
            throw e;
        }
    }

    /** Whether the action leaves the issue's current step and its conditions pass. */
    public boolean isAvailable(MutableIssue issue, int actionId) throws WorkflowException {
        ActionDescriptor action = action(workflow(issue), issue, actionId);
        return action != null && passes(action, transientVars(issue, null));
    }

    /** Runs the action on the issue; the comment may be null. */
    public void transition(MutableIssue issue, int actionId, String comment) throws WorkflowException {
        WorkflowDescriptor workflow = workflow(issue);
        ActionDescriptor action = action(workflow, issue, actionId);
        if (action == null) {
            throw new InvalidInputException("No action " + actionId + " leaves the status of " + issue.getKey());
        }
        run(workflow, action, issue, comment);
    }

    private void run(WorkflowDescriptor workflow, ActionDescriptor action, MutableIssue issue, String comment)
            throws WorkflowException {
        Map<String, Object> transientVars = transientVars(issue, comment);
        if (!passes(action, transientVars)) {
            throw new InvalidInputException("You may not run '" + action.getName() + "' on " + issue.getKey());
        }
        for (Object o : action.getValidators()) {
            ValidatorDescriptor validator = (ValidatorDescriptor) o;
            ((Validator) module(validator.getArgs())).validate(transientVars, validator.getArgs(), null);
        }
        Status oldStatus = issue.getStatus();
        StepDescriptor target = workflow.getStep(action.getUnconditionalResult().getStep());
        ((HostIssue) issue).setStatus(statusManager.getStatus((String) target.getMetaAttributes().get(STATUS_ID_META)));
        try {
            for (Object o : action.getUnconditionalResult().getPostFunctions()) {
                FunctionDescriptor function = (FunctionDescriptor) o;
                ((FunctionProvider) module(function.getArgs())).execute(transientVars, function.getArgs(), null);
            }
        } catch (WorkflowException | RuntimeException e) {
            ((HostIssue) issue).setStatus(oldStatus);
            throw e;
        }
    }

    private WorkflowDescriptor workflow(MutableIssue issue) throws WorkflowException {
        WorkflowDescriptor workflow = workflowManager.getWorkflow(((HostIssue) issue).getProjectObject().getId(),
                issue.getIssueTypeId());
        if (workflow == null) {
            throw new WorkflowException("No workflow for the issue type of " + issue.getKey());
        }
        return workflow;
    }

    /** The action of the step whose status the issue is in, or null. */
    private ActionDescriptor action(WorkflowDescriptor workflow, MutableIssue issue, int actionId) {
        for (Object o : workflow.getSteps()) {
            StepDescriptor step = (StepDescriptor) o;
            if (issue.getStatus() != null && issue.getStatus().getId().equals(step.getMetaAttributes().get(STATUS_ID_META))) {
                return step.getAction(actionId);
            }
        }
        return null;
    }

    private Map<String, Object> transientVars(MutableIssue issue, String comment) {
        Map<String, Object> transientVars = new HashMap<>();
        transientVars.put("issue", issue);
        if (comment != null) {
            transientVars.put("comment", comment);
        }
        return transientVars;
    }

    private boolean passes(ActionDescriptor action, Map<String, Object> transientVars) throws WorkflowException {
        return action.getRestriction() == null || passes(action.getRestriction().getConditions(), false, transientVars);
    }

    /** The conditions joined with AND, or with OR; a nested <conditions> joins its own. */
    private boolean passes(List<?> conditions, boolean or, Map<String, Object> transientVars) throws WorkflowException {
        for (Object o : conditions) {
            boolean passed;
            if (o instanceof ConditionsDescriptor) {
                ConditionsDescriptor nested = (ConditionsDescriptor) o;
                passed = passes(nested.getConditions(), "OR".equalsIgnoreCase(nested.getType()), transientVars);
            } else {
                ConditionDescriptor condition = (ConditionDescriptor) o;
                passed = ((Condition) module(condition.getArgs())).passesCondition(transientVars, condition.getArgs(), null)
                        != condition.isNegate();
            }
            if (passed == or) {
                return or;
            }
        }
        return !or;
    }

    /** A new instance of the module class named by the "class.name" arg, made through the context. */
    private Object module(Map<?, ?> args) {
        return context.getAutowireCapableBeanFactory().createBean(Launcher.pluginClass((String) args.get("class.name")));
    }
}
