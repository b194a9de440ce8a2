/*
 * Part of the stand-in for the host (Jira): field configuration schemes. Issue type schemes list
 * issue type ids, which are also the options of its one configuration, and are used by the
 * projects of their context: such a project's issue types are the scheme's. Each custom field has
 * one configuration scheme with one configuration (made on first use), which its user filter hangs
 * on.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.fields.ConfigurableField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.option.OptionSet;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

@Component
public class HostIssueTypeSchemeManager implements IssueTypeSchemeManager, FieldConfigSchemeManager, OptionSetManager {

    private static final String ISSUE_TYPE_FIELD_ID = "issuetype";

    private final IssueTypeManager issueTypeManager;
    private final HostProjectManager projectManager;
    private final Map<Long, ConfigScheme> issueTypeSchemes = new LinkedHashMap<>();
    private final Map<String, ConfigScheme> customFieldSchemes = new LinkedHashMap<>();
    private long nextId = 10000;

    public HostIssueTypeSchemeManager(IssueTypeManager issueTypeManager, HostProjectManager projectManager) {
        this.issueTypeManager = issueTypeManager;
        this.projectManager = projectManager;
    }

    @Override
    public synchronized FieldConfigScheme create(String name, String description, List<String> optionIds) {
        ConfigScheme scheme = new ConfigScheme(nextId++, name);
        scheme.optionIds.addAll(optionIds);
        issueTypeSchemes.put(scheme.getId(), scheme);
        return scheme;
    }

    @Override
    public synchronized List<FieldConfigScheme> getAllSchemes() {
        return new ArrayList<>(issueTypeSchemes.values());
    }

    @Override
    public synchronized FieldConfigScheme update(FieldConfigScheme scheme, Collection<String> optionIds) {
        ConfigScheme stored = issueTypeSchemes.get(scheme.getId());
        stored.optionIds.clear();
        stored.optionIds.addAll(optionIds);
        updateProjectIssueTypes(stored);
        return stored;
    }

    @Override
    public synchronized void removeOptionFromAllSchemes(String optionId) {
        for (ConfigScheme scheme : issueTypeSchemes.values()) {
            if (scheme.optionIds.remove(optionId)) {
                updateProjectIssueTypes(scheme);
            }
        }
    }

    @Override
    public synchronized FieldConfigScheme getFieldConfigScheme(Long id) {
        if (issueTypeSchemes.containsKey(id)) {
            return issueTypeSchemes.get(id);
        }
        for (ConfigScheme scheme : customFieldSchemes.values()) {
            if (scheme.getId().equals(id)) {
                return scheme;
            }
        }
        return null;
    }

    /**
     * The contexts are project ids (see CustomFieldUtils). A project given to an issue type scheme
     * leaves its earlier issue type scheme and gets the scheme's issue types.
     */
    @Override
    public synchronized FieldConfigScheme updateFieldConfigScheme(FieldConfigScheme scheme, List<?> contexts, ConfigurableField field) {
        ConfigScheme stored = (ConfigScheme) getFieldConfigScheme(scheme.getId());
        List<Project> projects = new ArrayList<>();
        for (Object projectId : contexts) {
            Project project = projectManager.getProjectObj((Long) projectId);
            if (project != null) {
                projects.add(project);
            }
        }
        if (issueTypeSchemes.containsKey(stored.getId())) {
            for (ConfigScheme other : issueTypeSchemes.values()) {
                other.projects.removeAll(projects);
            }
        }
        stored.projects.clear();
        stored.projects.addAll(projects);
        if (issueTypeSchemes.containsKey(stored.getId())) {
            updateProjectIssueTypes(stored);
        }
        return stored;
    }

    /** For "issuetype" the issue type schemes; for a custom field its one configuration scheme. */
    @Override
    public synchronized List<FieldConfigScheme> getConfigSchemesForField(ConfigurableField field) {
        String fieldId = ((HostFieldManager.Field) field).getId();
        if (ISSUE_TYPE_FIELD_ID.equals(fieldId)) {
            return getAllSchemes();
        }
        ConfigScheme scheme = customFieldSchemes.get(fieldId);
        if (scheme == null) {
            scheme = new ConfigScheme(nextId++, "Default Configuration Scheme for " + fieldId);
            customFieldSchemes.put(fieldId, scheme);
        }
        return Collections.singletonList(scheme);
    }

    /** The issue type ids of the issue type scheme whose configuration this is. */
    @Override
    public synchronized OptionSet getOptionsForConfig(FieldConfig config) {
        List<String> optionIds = new ArrayList<>();
        for (ConfigScheme scheme : issueTypeSchemes.values()) {
            if (scheme.config == config) {
                optionIds.addAll(scheme.optionIds);
            }
        }
        return () -> new ArrayList<>(optionIds);
    }

    private List<IssueType> issueTypes(ConfigScheme scheme) {
        List<IssueType> issueTypes = new ArrayList<>();
        for (String optionId : scheme.optionIds) {
            IssueType issueType = issueTypeManager.getIssueType(optionId);
            if (issueType != null) {
                issueTypes.add(issueType);
            }
        }
        return issueTypes;
    }

    private void updateProjectIssueTypes(ConfigScheme scheme) {
        for (Project project : scheme.projects) {
            if (project instanceof HostProject) {
                ((HostProject) project).setIssueTypes(issueTypes(scheme));
            }
        }
    }

    /** A field configuration scheme: its issue type ids (for an issue type scheme), projects and configuration. */
    private static class ConfigScheme implements FieldConfigScheme {

        private final Long id;
        private final String name;
        private final FieldConfig config = new FieldConfig() { };
        private final List<String> optionIds = new ArrayList<>();
        private final List<Project> projects = new ArrayList<>();

        ConfigScheme(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public FieldConfig getOneAndOnlyConfig() {
            return config;
        }
    }
}
