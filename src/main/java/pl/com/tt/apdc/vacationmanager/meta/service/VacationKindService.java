/*
 * Vacation kinds as models: reads and stores them through VacationKindDAO, creates the issue type
 * of a kind added after setup, and removes a kind together with its user definitions, their
 * instances and documents.
 */
package pl.com.tt.apdc.vacationmanager.meta.service;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueTypesService;
import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.dao.VacationKindDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;

@Component
public class VacationKindService {

    private final VacationKindDAO vacationKindDAO;
    private final IssueTypesService issueTypesService;
    private final UserVacationDefinitionService userVacationDefinitionService;
    private final ConfigurationService configurationService;
    private final IssueTypeManager issueTypeManager;
    private final FieldConfigSchemeManager fieldConfigSchemeManager;

    @Autowired
    public VacationKindService(VacationKindDAO vacationKindDAO, IssueTypesService issueTypesService,
                               UserVacationDefinitionService userVacationDefinitionService,
                               ConfigurationService configurationService,
                               @ComponentImport IssueTypeManager issueTypeManager,
                               @ComponentImport FieldConfigSchemeManager fieldConfigSchemeManager) {
        this.vacationKindDAO = vacationKindDAO;
        this.issueTypesService = issueTypesService;
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.configurationService = configurationService;
        this.issueTypeManager = issueTypeManager;
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
    }

    public List<VacationKindModel> getAll() {
        List<VacationKindModel> models = new LinkedList<>();
        for (VacationKindEntity entity : vacationKindDAO.getAll()) {
            models.add(toModel(entity));
        }
        return models;
    }

    /**
     * Null for a null or unknown id.
     */
    public VacationKindModel getById(Integer id) {
        if (id == null) {
            return null;
        }
        return toModel(vacationKindDAO.getById(id));
    }

    /**
     * Null when no kind uses the issue type.
     */
    public VacationKindModel getByIssueTypeId(String issueTypeId) {
        return toModel(vacationKindDAO.getByIssueTypeId(issueTypeId));
    }

    public VacationKindModel create(VacationKindModel vacationKind) {
        return toModel(vacationKindDAO.create(vacationKind));
    }

    /**
     * Creates the kind's issue type, adds it to the project's issue type scheme, as the setup
     * wizard does for the first kind, and stores the kind with that issue type.
     */
    public VacationKindModel createAndAddToScreen(InitVacationKindModel initModel) {
        IssueType issueType = issueTypesService.createNewIssueType(initModel.getIssueTypeName(),
                initModel.getIssueTypeDescription(), null);
        FieldConfigScheme issueTypeScheme = fieldConfigSchemeManager.getFieldConfigScheme(
                configurationService.getConfiguration().getSchemeId(VmScheme.FIELD_CONFIG_SCHEME));
        issueTypesService.addIssueTypeToScheme(issueTypeScheme, issueType);
        return create(initModel.getBuilder().setIssueTypeId(issueType.getId()).build());
    }

    public boolean hasDefinitions(VacationKindModel vacationKind) {
        return !userVacationDefinitionService.getAllByVacationKind(vacationKind).isEmpty();
    }

    /**
     * Removes the kind's user definitions with their instances and documents, then the kind. The
     * issue type stays.
     */
    public void deleteCascade(VacationKindModel vacationKind) {
        for (UserVacationDefinitionModel definition : userVacationDefinitionService.getAllByVacationKind(vacationKind)) {
            userVacationDefinitionService.deleteCascade(definition);
        }
        vacationKindDAO.delete(vacationKindDAO.getById(vacationKind.getId()));
    }

    public void deleteAll() {
        vacationKindDAO.deleteAll();
    }

    private VacationKindModel toModel(VacationKindEntity entity) {
        return entity == null ? null : new VacationKindModel(entity, issueTypeManager);
    }
}
