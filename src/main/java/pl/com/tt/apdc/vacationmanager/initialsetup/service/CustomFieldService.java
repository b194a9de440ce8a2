package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldUtils;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.UserFilter;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition;

/**
 * Setup custom field service: creates project-scoped custom fields, the field configuration
 * (field layout) and its scheme, sets the items' visibility and required flags, and puts the user
 * filter on user picker fields.
 */
@Component
public class CustomFieldService {

    private static final Logger log = LoggerFactory.getLogger(CustomFieldService.class);

    private final CustomFieldManager customFieldManager;
    private final ProjectManager projectManager;
    private final FieldLayoutManager fieldLayoutManager;
    private final FieldConfigSchemeManager fieldConfigSchemeManager;
    private final FieldManager fieldManager;
    private final UserFilterManager userFilterManager;

    @Autowired
    public CustomFieldService(@ComponentImport CustomFieldManager customFieldManager,
                              @ComponentImport ProjectManager projectManager,
                              @ComponentImport FieldLayoutManager fieldLayoutManager,
                              @ComponentImport FieldConfigSchemeManager fieldConfigSchemeManager,
                              @ComponentImport FieldManager fieldManager,
                              @ComponentImport UserFilterManager userFilterManager) {
        this.customFieldManager = customFieldManager;
        this.projectManager = projectManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
        this.fieldManager = fieldManager;
        this.userFilterManager = userFilterManager;
    }

    /**
     * Creates the field with the type and searcher of the given keys, in a context limited to the
     * project with projectKey and valid for all issue types.
     */
    public CustomField createCustomField(String name, String descr, String projectKey, String typeKey, String searcherKey) {
        Project project = projectManager.getProjectByCurrentKey(projectKey);
        List contexts = CustomFieldUtils.buildJiraIssueContexts(false, new Long[]{project.getId()}, projectManager);
        // A null issue type stands for all issue types.
        List<IssueType> issueTypes = Collections.singletonList(null);
        CustomField customField = customFieldManager.createCustomField(name, descr,
                customFieldManager.getCustomFieldType(typeKey),
                customFieldManager.getCustomFieldSearcher(searcherKey),
                contexts, issueTypes);
        log.info("Created custom field '{}' ({})", name, customField.getId());
        return customField;
    }

    /**
     * Returns the first custom field with that name, or null.
     */
    public CustomField getCustomFieldByName(String name) {
        for (CustomField customField : customFieldManager.getCustomFieldObjects()) {
            if (customField.getName().equals(name)) {
                return customField;
            }
        }
        return null;
    }

    /**
     * Puts the filter (enabled flag, project role ids and groups) on every configuration of the
     * field.
     */
    public void addFilterToUserPickerField(CustomFieldsDefinition.CustomFieldDefinition.FieldFilter fieldFilter, Long cfId) {
        CustomField customField = customFieldManager.getCustomFieldObject(cfId);
        // No field mapped, or the field is gone: there is no picker to restrict.
        if (customField == null) {
            return;
        }
        List<Long> roleIds = new ArrayList<>();
        if (fieldFilter.getRoles() != null) {
            for (String role : fieldFilter.getRoles()) {
                roleIds.add(Long.valueOf(role));
            }
        }
        UserFilter userFilter = new UserFilter(fieldFilter.isEnabled(), roleIds, fieldFilter.getGroups());
        for (FieldConfigScheme scheme : fieldConfigSchemeManager.getConfigSchemesForField(
                fieldManager.getConfigurableField(customField.getId()))) {
            userFilterManager.updateFilter(scheme.getOneAndOnlyConfig(), userFilter);
        }
    }

    public FieldLayoutScheme createFieldLayoutScheme(String name, String description) {
        return fieldLayoutManager.createFieldLayoutScheme(name, description);
    }

    /**
     * The new field configuration holds an item for every field, each with its default flags.
     */
    public FieldLayout createFieldLayoutConfig(String name, String description) {
        return fieldLayoutManager.createEditableFieldLayout(name, description);
    }

    /**
     * Makes the field configuration the scheme's default, used for all issue types.
     */
    public void assignFieldLayoutConfigToScheme(FieldLayoutScheme fieldLayoutScheme, Long layoutId) {
        fieldLayoutManager.createFieldLayoutSchemeEntity(fieldLayoutScheme, null, layoutId);
    }

    /**
     * visible true shows the item, false hides it.
     */
    public void setFieldLayoutItemVisibility(FieldLayoutItem fieldLayoutItem, FieldLayout fieldLayout, boolean visible) {
        EditableFieldLayout editableFieldLayout = (EditableFieldLayout) fieldLayout;
        if (visible) {
            editableFieldLayout.show(fieldLayoutItem);
        } else {
            editableFieldLayout.hide(fieldLayoutItem);
        }
    }

    public void setFieldLayoutItemRequired(FieldLayoutItem fieldLayoutItem, FieldLayout fieldLayout, boolean required) {
        EditableFieldLayout editableFieldLayout = (EditableFieldLayout) fieldLayout;
        if (required) {
            editableFieldLayout.makeRequired(fieldLayoutItem);
        } else {
            editableFieldLayout.makeOptional(fieldLayoutItem);
        }
    }

    public void assignFieldLayoutSchemeToProject(Project project, Long schemeId) {
        fieldLayoutManager.addSchemeAssociation(project, schemeId);
    }
}
