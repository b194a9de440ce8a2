/*
 * Checks the stored configuration against Jira and gives ready-to-show messages for what is
 * wrong: the project and its schemes, the issue types of the vacation kinds, and the mapped custom
 * fields.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.customfield.service.CustomFieldSearchService;
import pl.com.tt.apdc.vacationmanager.customfield.service.CustomFieldSearchService.CustomFieldTypeDefinition;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;

/**
 * The three public checks do not depend on each other. Each reads the configuration afresh through
 * ConfigurationService and turns problems into translated messages through I18nHelper keys.
 */
@Component
public class ConfigurationValidationService {
    private final ConfigurationService configurationService;
    private final VacationKindService vacationKindService;
    private final CustomFieldSearchService customFieldSearchService;
    private final IssueTypeManager issueTypeManager;
    private final I18nHelper i18nHelper;

    @Autowired
    public ConfigurationValidationService(ConfigurationService configurationService,
                                          VacationKindService vacationKindService,
                                          CustomFieldSearchService customFieldSearchService,
                                          @ComponentImport IssueTypeManager issueTypeManager,
                                          @ComponentImport I18nHelper i18nHelper) {
        this.configurationService = configurationService;
        this.vacationKindService = vacationKindService;
        this.customFieldSearchService = customFieldSearchService;
        this.issueTypeManager = issueTypeManager;
        this.i18nHelper = i18nHelper;
    }

    /**
     * The project must be set and exist, and every scheme id must be set.
     */
    public Collection<String> getProjectConfigurationErrors() {
        ConfigurationModel config = configurationService.getConfiguration();
        List<String> errors = new LinkedList<>();
        // This is an if/else-if, so at most one project message is added. A stored id of 10200
        // whose project is gone gives the "not exists" message with "10200" filled in.
        if (config.getProjectId() == null) {
            errors.add(i18nHelper.getText("vacationmanager.action.error.project.not.configured"));
        } else if (config.getProject() == null) {
            errors.add(i18nHelper.getText("vacationmanager.action.error.project.not.exists", String.valueOf(config.getProjectId())));
        }
        // Schemes are checked even when the project is missing. An empty configuration therefore
        // yields 6 errors: 1 for the project and 1 for each of the 5 schemes.
        for (VmScheme scheme : VmScheme.values()) {
            if (config.getSchemeId(scheme) == null) {
                errors.add(i18nHelper.getText("vacationmanager.action.error.scheme.not.configured", scheme.name()));
            }
        }
        return errors;
    }

    /**
     * The issue type of every vacation kind must exist and, once a project is configured, be one
     * of the project's issue types.
     */
    public Collection<String> getIssueTypesConfigurationErrors() {
        // The project is null both when it is unset and when it no longer exists. In either case
        // only the existence of each issue type is checked below.
        Project project = configurationService.getConfiguration().getProject();
        List<String> errors = new LinkedList<>();
        for (VacationKindModel vacationKind : vacationKindService.getAll()) {
            // A vacation kind with no issue type id counts as a missing type, without calling
            // IssueTypeManager.
            IssueType issueType = vacationKind.getIssueTypeId() == null ? null : issueTypeManager.getIssueType(vacationKind.getIssueTypeId());
            if (issueType == null) {
                errors.add(i18nHelper.getText("vacationmanager.action.error.issuetype.not.exists", vacationKind.getName()));
            } else if (project != null && project.getIssueTypes().stream().noneMatch(type -> issueType.getId().equals(type.getId()))) {
                errors.add(i18nHelper.getText("vacationmanager.action.error.issuetype.not.in.project", vacationKind.getName(), project.getKey()));
            }
        }
        return errors;
    }

    /**
     * Every configurable field must be mapped to an existing custom field of the expected type.
     */
    public Collection<String> getFieldsConfigurationErrors() {
        ConfigurationModel config = configurationService.getConfiguration();
        List<String> errors = new LinkedList<>();
        // Every field whose configurable flag is false is skipped. For an empty configuration each
        // remaining field adds one "not configured" error.
        for (VmField field : VmField.values()) {
            if (!field.isConfigurable()) {
                continue;
            }
            Long fieldId = config.getFieldId(field);
            if (fieldId == null) {
                errors.add(i18nHelper.getText("vacationmanager.action.error.cf.not.configured", field.name()));
            } else if (!customFieldSearchService.getByType("customfield_" + fieldId, CustomFieldTypeDefinition.ANY).isPresent()) {
                errors.add(i18nHelper.getText("vacationmanager.action.error.cf.not.exists", field.name()));
            } else if (!customFieldSearchService.getByType("customfield_" + fieldId, getExpectedType(field)).isPresent()) {
                errors.add(i18nHelper.getText("vacationmanager.action.error.cf.wrong.type", field.name()));
            }
        }
        return errors;
    }

    /**
     * The same pairing of fields and types as the field mapping form offers.
     */
    private CustomFieldTypeDefinition getExpectedType(VmField field) {
        switch (field) {
            case CHART:
                return CustomFieldTypeDefinition.VM_DAYS_CHART;
            case COMMENT:
                return CustomFieldTypeDefinition.TEXT_AREA;
            case START_DATE:
            case END_DATE:
                return CustomFieldTypeDefinition.DATE_PICKER;
            case SUPERVISOR:
            case COVERER:
                return CustomFieldTypeDefinition.USER_PICKER;
            case USED_VACATION_DAYS:
                return CustomFieldTypeDefinition.NUMBER;
            default:
                // Any field without a case here gets ANY, so once its custom field exists it
                // always passes the type check.
                return CustomFieldTypeDefinition.ANY;
        }
    }
}
