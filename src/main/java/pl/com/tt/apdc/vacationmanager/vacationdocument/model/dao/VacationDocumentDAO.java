/*
 * Persistence operations for vacation document rows, covering creation from a vacation instance
 * and its issue, lookup by row id, instance, issue, or reporter with a date range, and single or
 * bulk deletion.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao;

import com.atlassian.jira.issue.Issue;

import java.util.Date;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;

public interface VacationDocumentDAO {
    VacationDocumentEntity create(UserVacationInstanceModel userVacationInstance, Issue issue);
    VacationDocumentEntity[] getAll();
    VacationDocumentEntity get(Integer id);
    VacationDocumentEntity[] getByInstanceId(Integer userVacationInstanceId);
    /**
     * The implementation returns null when no document matches.
     */
    VacationDocumentEntity getByIssueId(long issueId);
    VacationDocumentEntity[] getByReporterAndDate(long reporterId, Date startDate, Date endDate);
    /**
     * True only when a row with this id existed and was deleted.
     */
    boolean delete(Integer id);
    void delete(VacationDocumentEntity vacationDocument);
    void deleteAll();
}
