/*
 * Translates between vacation document entities from VacationDocumentDAO and VacationDocumentModel
 * objects. Reads wrap each returned entity in a model built with the injected issue, issue type
 * and configuration services. Create and the single-result reads return null when the DAO yields
 * no entity. Deletions go to the DAO by model id, by the entity found through an issue id, or for
 * all rows.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

@Component
public class VacationDocumentServiceImpl implements VacationDocumentService {

    private final ConfigurationService configurationService;
    private final VacationDocumentDAO vacationDocumentDAO;
    private final IssueManager issueManager;
    private final IssueTypeManager issueTypeManager;

    @Autowired
    public VacationDocumentServiceImpl(ConfigurationService configurationService
            , VacationDocumentDAO vacationDocumentDAO,
                                       @ComponentImport IssueManager issueManager, @ComponentImport IssueTypeManager issueTypeManager) {
        this.configurationService = configurationService;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.issueManager = issueManager;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public VacationDocumentModel create(UserVacationInstanceModel instance, Issue issue) {
        VacationDocumentEntity vacationDocumentEntity = vacationDocumentDAO.create(instance, issue);
        // A null entity from the DAO becomes a null model, so callers must check the result before
        // using it.
        return vacationDocumentEntity == null ? null : new VacationDocumentModel(vacationDocumentEntity, issueManager, configurationService, issueTypeManager) ;
    }

    @Override
    public List<VacationDocumentModel> getByVacationInstance(UserVacationInstanceModel instance) {
        LinkedList<VacationDocumentModel> result = new LinkedList<>();
        // Looks up the documents of one vacation instance by its id. The instance must be
        // non-null, and an instance with no documents gives an empty list.
        Arrays.stream(vacationDocumentDAO.getByInstanceId(instance.getId()))
                .forEach(v -> {
                    result.add(new VacationDocumentModel(v, issueManager, configurationService, issueTypeManager));
                });
        return result;
    }

    @Override
    public VacationDocumentModel getByIssueId(Long id) {
        VacationDocumentEntity vacationDocumentEntity = vacationDocumentDAO.getByIssueId(id);
        return vacationDocumentEntity == null? null: new VacationDocumentModel(vacationDocumentEntity, issueManager, configurationService, issueTypeManager);
    }

    @Override
    public VacationDocumentModel getByIssue(Issue issue) {
        // Delegates to getByIssueId, so a null issue fails on getId, and an issue without a
        // document gives null.
        return getByIssueId(issue.getId());
    }

    @Override
    public boolean delete(VacationDocumentModel vacationDocument) {
        // Returns the DAO's own answer for the model's id. Unlike deleteWithIssueId, nothing is
        // looked up first here.
        return vacationDocumentDAO.delete(vacationDocument.getId());
    }

    @Override
    public boolean deleteWithIssueId(Long issueId) {
        // Looks the entity up first, so a missing document reports false instead of calling
        // delete. When a document exists, true is returned after the DAO delete call.
        VacationDocumentEntity vacationDocumentEntity = vacationDocumentDAO.getByIssueId(issueId);
        if(vacationDocumentEntity != null) {
            vacationDocumentDAO.delete(vacationDocumentEntity);
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteCascade(VacationDocumentModel vacationDocument) {
        // Same effect and result as delete: only the document row identified by the model's id is
        // passed to the DAO.
        return delete(vacationDocument);
    }

    @Override
    public void deleteAll() {
        vacationDocumentDAO.deleteAll();
    }
}
