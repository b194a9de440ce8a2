/*
 * Turns the workflow XML bundled with the plugin into a Jira workflow and a workflow scheme for
 * the setup wizard. createFromBuilder loads a fresh descriptor on each call and edits it in
 * memory: each step gets a status id, and the mapped transitions get a screen. Only then is it
 * handed to WorkflowManager, so the stored workflow already carries those links. The scheme built
 * afterwards refers to the workflow by its imported name, so the workflow has to be created first.
 * getWorkflowScheme and addSchemeToProject are single calls for the later step that attaches the
 * scheme to a project.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.AssignableWorkflowScheme;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.loader.WorkflowLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.WorkflowDefinition;

/**
 * Setup workflow service: imports the plugin's workflow XML under the given name, creates the
 * statuses of its steps, puts the definition's screens on the transitions, and creates the
 * workflow scheme that maps the definition's issue types to the imported workflow.
 */
@Component
public class WorkflowService {

    private static final Logger log = LoggerFactory.getLogger(WorkflowService.class);

    /**
     * Read from the plugin's classpath. If it is missing, the whole call fails with
     * IllegalStateException.
     */
    private static final String WORKFLOW_RESOURCE = "/workflows/vacation-workflow.xml";
    /**
     * Meta attribute on a step naming the Jira status the step stands for.
     */
    private static final String STATUS_ID_META = "jira.status.id";
    /**
     * Together with the fieldscreen view below, names the screen Jira shows during a transition.
     */
    private static final String FIELD_SCREEN_ID_META = "jira.fieldscreen.id";
    private static final String FIELD_SCREEN_VIEW = "fieldscreen";

    private final WorkflowManager workflowManager;
    private final WorkflowSchemeManager workflowSchemeManager;
    private final StatusManager statusManager;

    @Autowired
    public WorkflowService(@ComponentImport WorkflowManager workflowManager,
                           @ComponentImport WorkflowSchemeManager workflowSchemeManager,
                           @ComponentImport StatusManager statusManager) {
        this.workflowManager = workflowManager;
        this.workflowSchemeManager = workflowSchemeManager;
        this.statusManager = statusManager;
    }

    /**
     * The returned result holds the workflow scheme and the statuses of the workflow's steps, in
     * step order.
     */
    public WorkflowDefinition.WorkflowDefinitionResult createFromBuilder(ApplicationUser user, WorkflowDefinition workflowDefinition) {
        WorkflowDescriptor descriptor = loadWorkflowDescriptor();

        List<Status> statuses = new ArrayList<>();
        // Steps are read in the XML's order, and the statuses list is filled in that same order.
        for (Object o : descriptor.getSteps()) {
            StepDescriptor step = (StepDescriptor) o;
            Status status = getOrCreateStatus(step.getName());
            // Replaces any jira.status.id the XML carried, so each step points at a status of this
            // Jira instance.
            step.getMetaAttributes().put(STATUS_ID_META, status.getId());
            statuses.add(status);
        }

        // Each entry pairs a name with a screen id; addScreenToActions decides which transitions
        // the name matches.
        for (Map.Entry<String, Long> mapping : workflowDefinition.getScreenToStatusMapping().entrySet()) {
            addScreenToActions(descriptor, mapping.getKey(), mapping.getValue());
        }

        workflowManager.createWorkflow(user, workflowDefinition.getImportedWorkflowName(), descriptor);
        log.info("Imported workflow '{}'", workflowDefinition.getImportedWorkflowName());

        // The workflow is also the scheme's default, so vacation kinds added later run it too.
        AssignableWorkflowScheme.Builder builder = workflowSchemeManager.assignableBuilder()
                .setName(workflowDefinition.getWorkflowSchemeName())
                .setDescription(workflowDefinition.getWorkflowSchemeDescription())
                .setMapping(null, workflowDefinition.getImportedWorkflowName());
        // Without issue type ids, only the default mapping set above exists.
        if (workflowDefinition.getIssueTypesIds() != null) {
            for (String issueTypeId : workflowDefinition.getIssueTypesIds()) {
                builder.setMapping(issueTypeId, workflowDefinition.getImportedWorkflowName());
            }
        }
        AssignableWorkflowScheme scheme = workflowSchemeManager.createScheme(builder.build());

        WorkflowDefinition.WorkflowDefinitionResult result = workflowDefinition.new WorkflowDefinitionResult();
        result.setAssignableWorkflowScheme(scheme);
        result.setStatuses(statuses);
        return result;
    }

    public Scheme getWorkflowScheme(Long id) {
        return workflowSchemeManager.getSchemeObject(id);
    }

    public void addSchemeToProject(Project project, Scheme scheme) {
        workflowSchemeManager.addSchemeToProject(project, scheme);
    }

    private WorkflowDescriptor loadWorkflowDescriptor() {
        // try-with-resources closes the stream even when parsing fails.
        try (InputStream in = WorkflowService.class.getResourceAsStream(WORKFLOW_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("Workflow resource not found: " + WORKFLOW_RESOURCE);
            }
            return WorkflowLoader.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load workflow " + WORKFLOW_RESOURCE, e);
        }
    }

    /**
     * A status with the step's name is reused when it exists, so a second setup does not create
     * the same statuses again.
     */
    private Status getOrCreateStatus(String name) {
        // Names are compared exactly, case included: a step 'Approved' does not reuse a status
        // 'approved'.
        for (Status status : statusManager.getStatuses()) {
            if (status.getName().equals(name)) {
                return status;
            }
        }
        // The step name is used as both name and description; the third argument, the icon, is
        // null.
        return statusManager.createStatus(name, name, null);
    }

    /**
     * The key names a transition or the status a transition leads to; every such transition
     * shows the screen.
     */
    private void addScreenToActions(WorkflowDescriptor descriptor, String name, Long screenId) {
        // Only the actions listed under steps are scanned, so initial and global actions never get
        // a screen here.
        for (Object s : descriptor.getSteps()) {
            for (Object a : ((StepDescriptor) s).getActions()) {
                ActionDescriptor action = (ActionDescriptor) a;
                // Only the unconditional result is used to find the target. A transition is
                // matched by that target alone, whatever its conditional results lead to. The
                // target can be null, hence the check below.
                StepDescriptor target = descriptor.getStep(action.getUnconditionalResult().getStep());
                // Example: the key 'Approve' matches a transition named Approve. The key
                // 'Approved' matches every transition whose unconditional result is the Approved
                // step, from whichever step it starts.
                if (name.equals(action.getName()) || (target != null && name.equals(target.getName()))) {
                    action.setView(FIELD_SCREEN_VIEW);
                    // The screen id is stored as text.
                    action.getMetaAttributes().put(FIELD_SCREEN_ID_META, String.valueOf(screenId));
                }
            }
        }
    }
}
