package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

/**
 * Contract for cleaning up vacation documents whose Jira issue no longer exists.
 */
public interface VacationDocumentIntegrityService {
    /**
     * Removes all vacation documents which do not have a connected real issue (not only an
     * issueId, but a valid, existing issue in jira).
     */
    void removeAllVacationDocumentsWithoutIssue();
}
