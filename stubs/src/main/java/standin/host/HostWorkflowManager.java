/*
 * Part of the stand-in for the host (Jira): the workflows and workflow schemes. A workflow is the
 * osworkflow descriptor imported under its name; a scheme maps issue type ids (null: the default
 * entry) to workflow names and is assigned to projects. getWorkflow(projectId, issueTypeId) finds
 * the workflow that a project's issues of a type run.
 */
package standin.host;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.AssignableWorkflowScheme;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

@Component
public class HostWorkflowManager implements WorkflowManager, WorkflowSchemeManager {

    private static final String SCHEME_TYPE = "WorkflowScheme";

    private final Map<String, WorkflowDescriptor> workflows = new LinkedHashMap<>();
    private final Map<Long, WorkflowScheme> schemes = new LinkedHashMap<>();
    private final Map<Long, Long> schemeIdsByProjectId = new HashMap<>();
    private long nextSchemeId = 10000;

    /** Keeps the descriptor under the name, replacing a workflow of the same name. */
    @Override
    public synchronized void createWorkflow(ApplicationUser creator, String name, WorkflowDescriptor descriptor) {
        workflows.put(name, descriptor);
    }

    /**
     * The name of the workflow that the project's issues of this type run: the project's scheme's
     * entry for the issue type, else its default entry; null if the project has no scheme or the
     * scheme neither.
     */
    public synchronized String getWorkflowName(Long projectId, String issueTypeId) {
        Long schemeId = schemeIdsByProjectId.get(projectId);
        if (schemeId == null) {
            return null;
        }
        Map<String, String> mappings = schemes.get(schemeId).getMappings();
        return mappings.containsKey(issueTypeId) ? mappings.get(issueTypeId) : mappings.get(null);
    }

    /** The workflow that the project's issues of this type run (see getWorkflowName), or null. */
    public synchronized WorkflowDescriptor getWorkflow(Long projectId, String issueTypeId) {
        String name = getWorkflowName(projectId, issueTypeId);
        return name == null ? null : workflows.get(name);
    }

    @Override
    public AssignableWorkflowScheme.Builder assignableBuilder() {
        return new SchemeBuilder();
    }

    /** Stores the built scheme under a new id. */
    @Override
    public synchronized AssignableWorkflowScheme createScheme(AssignableWorkflowScheme scheme) {
        WorkflowScheme built = (WorkflowScheme) scheme;
        WorkflowScheme created = new WorkflowScheme(nextSchemeId++, built.getName(), built.getMappings());
        schemes.put(created.getId(), created);
        return created;
    }

    /** The scheme with this id, in the old Scheme form, or null. */
    @Override
    public synchronized Scheme getSchemeObject(Long id) {
        WorkflowScheme scheme = schemes.get(id);
        return scheme == null ? null : new Scheme(scheme.getId(), SCHEME_TYPE, scheme.getName(), null, null);
    }

    /** The project uses this scheme from now on, in place of any earlier one. */
    @Override
    public synchronized void addSchemeToProject(Project project, Scheme scheme) {
        schemeIdsByProjectId.put(project.getId(), scheme.getId());
    }

    /** The scheme the project uses, or null. */
    public synchronized WorkflowScheme getSchemeForProject(Project project) {
        Long schemeId = schemeIdsByProjectId.get(project.getId());
        return schemeId == null ? null : schemes.get(schemeId);
    }

    /** A workflow scheme: workflow names by issue type id (null: the default entry). */
    public static class WorkflowScheme implements AssignableWorkflowScheme {

        private final Long id;
        private final String name;
        private final Map<String, String> mappings;

        WorkflowScheme(Long id, String name, Map<String, String> mappings) {
            this.id = id;
            this.name = name;
            this.mappings = Collections.unmodifiableMap(new HashMap<>(mappings));
        }

        @Override
        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getMappings() {
            return mappings;
        }
    }

    /** Puts a scheme together; createScheme stores it. */
    private static class SchemeBuilder implements AssignableWorkflowScheme.Builder {

        private String name;
        private final Map<String, String> mappings = new HashMap<>();

        @Override
        public AssignableWorkflowScheme.Builder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public AssignableWorkflowScheme.Builder setDescription(String description) {
            return this;
        }

        @Override
        public AssignableWorkflowScheme.Builder setMapping(String issueTypeId, String workflowName) {
            mappings.put(issueTypeId, workflowName);
            return this;
        }

        @Override
        public AssignableWorkflowScheme build() {
            return new WorkflowScheme(null, name, mappings);
        }
    }
}
