/*
 * Declares one lookup that returns a reporter's vacation documents between two dates, each wrapped
 * as a model.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;
import java.util.List;

import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;

public interface VacationDocumentSearchService {

    List<VacationDocumentModel> getApprovedBetween(ApplicationUser reporter, LocalDate startDate, LocalDate endDate);
}
