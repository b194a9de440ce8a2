/*
 * Finds vacation documents whose stored issue id no longer resolves to a Jira issue, and hands
 * each one to the user vacation service to cancel the vacation. getVacationDocumentsWithoutIssue
 * reads every stored document and checks each issue id against IssueManager.
 * removeAllVacationDocumentsWithoutIssue then writes an error-level log line from a translated
 * message for each such document and calls cancelVacation with its issue id and day count.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service.impl;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.uservacation.service.impl.UserVacationServiceImpl;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIntegrityService;

@Named
public class VacationDocumentIntegrityServiceImpl implements VacationDocumentIntegrityService {
    private static final Logger log = LoggerFactory.getLogger(VacationDocumentIntegrityServiceImpl.class);

    private final I18nHelper i18nHelper;
    private final IssueManager issueManager;
    private final VacationDocumentDAO vacationDocumentDAO;
    /**
     * Receives cancelVacation for each orphaned document, with the document's issue id and a whole
     * number of days.
     */
    private final UserVacationServiceImpl userVacationServiceImpl;

    @Inject
    public VacationDocumentIntegrityServiceImpl(@ComponentImport I18nHelper i18nHelper, @ComponentImport IssueManager issueManager,
                                                VacationDocumentDAO vacationDocumentDAO, UserVacationServiceImpl userVacationServiceImpl) {
        this.i18nHelper = i18nHelper;
        this.issueManager = issueManager;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.userVacationServiceImpl = userVacationServiceImpl;
    }

    /**
     * Removes all vacation documents, for which issue does not exist.
     */
    @Override
    public void removeAllVacationDocumentsWithoutIssue() {
        // The full list is built before any cancellation runs, so cancelVacation cannot change the
        // collection being iterated. With no orphaned documents, nothing is logged or cancelled.
        getVacationDocumentsWithoutIssue().stream().forEach(vacationDocument -> {
            // Logged at error level with four message arguments: the document's entity id, issue
            // id, calculated days and reporter id. Each cancellation therefore leaves a trace in
            // the log.
            log.error(i18nHelper.getText("vacationmanager.vacationdocument.integrity.removing.without.issue"
                    , vacationDocument.getID()
                    , vacationDocument.getIssueId()
                    , vacationDocument.getCalculatedDays()
                    , vacationDocument.getReporterId()));
            // The calculated days are stored whole, a fraction counted as the next whole day, so
            // 2.5 days are cancelled as 3.
            userVacationServiceImpl.cancelVacation(vacationDocument.getIssueId(), vacationDocument.getCalculatedDays().intValue());
        });
    }

    /**
     *
     * @return vacation documents (vac man plugin entities) which does not have valid (existing) issue connected.
     */
    protected List<VacationDocumentEntity> getVacationDocumentsWithoutIssue() {
        List<VacationDocumentEntity> vacationDocuments = new ArrayList<>();
        // Makes one IssueManager lookup per stored document. getIssueObject returns null when no
        // issue has that id, and that marks the document as orphaned. The result keeps the DAO's
        // order.
        Arrays.stream(vacationDocumentDAO.getAll())
                .filter(vacationDocumentEntity -> issueManager.getIssueObject(vacationDocumentEntity.getIssueId()) == null)
                .forEach(v -> vacationDocuments.add(v));
        return vacationDocuments;
    }
}
