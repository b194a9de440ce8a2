/*
 * Answers a date-range query for one reporter's vacation documents. getApprovedBetween converts
 * the LocalDate bounds to Date through DateConverter and asks the DAO for that reporter's
 * documents in the range. It wraps each returned entity in a VacationDocumentModel built with the
 * injected Jira and configuration services.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;

@Component
public class VacationDocumentSearchServiceImpl implements VacationDocumentSearchService {

    private final ConfigurationService configurationService;
    private final VacationDocumentDAO vacationDocumentDAO;
    private final IssueManager issueManager;
    private final IssueTypeManager issueTypeManager;

    @Autowired
    public VacationDocumentSearchServiceImpl(ConfigurationService configurationService
            , VacationDocumentDAO vacationDocumentDAO,
                                             @ComponentImport IssueManager issueManager, @ComponentImport IssueTypeManager issueTypeManager) {
        this.configurationService = configurationService;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.issueManager = issueManager;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public List<VacationDocumentModel> getApprovedBetween(ApplicationUser reporter, LocalDate startDate, LocalDate endDate) {
        LinkedList<VacationDocumentModel> result = new LinkedList<>();
        // The reporter must be non-null, since its id is read first. Nothing is filtered here, so
        // the list holds exactly what getByReporterAndDate returns, in the same order, and an
        // empty array gives an empty list.
        Arrays.stream(vacationDocumentDAO.getByReporterAndDate(reporter.getId(), DateConverter.toDate(startDate), DateConverter.toDate(endDate)))
                .forEach(v -> {
                    // Each model is built from the entity plus the three injected services, the
                    // same way VacationDocumentServiceImpl builds its models.
                    result.add(new VacationDocumentModel(v, issueManager, configurationService, issueTypeManager));
                });
        return result;
    }
}
