/*
 * Declares the vacation document operations: creating a document for a vacation instance and an
 * issue, looking documents up by instance, by issue or by issue id, and deleting one document, one
 * by issue id, or all of them.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.jira.issue.Issue;

import java.util.List;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;

public interface VacationDocumentService {

    VacationDocumentModel create(UserVacationInstanceModel instance, Issue issue);

    List<VacationDocumentModel> getByVacationInstance(UserVacationInstanceModel instance);

    VacationDocumentModel getByIssue(Issue issue);

    VacationDocumentModel getByIssueId(Long issueId);

    boolean delete(VacationDocumentModel vacationDocument);

    boolean deleteWithIssueId(Long issueId);

    boolean deleteCascade(VacationDocumentModel vacationDocument);

    void deleteAll();

}
