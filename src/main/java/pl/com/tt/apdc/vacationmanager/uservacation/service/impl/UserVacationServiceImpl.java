/*
 * The vacation rules over a user's instances: books a request's working days on the instance of
 * its period and records the vacation document, gives the days back when the request is
 * cancelled, and checks a requested period (null when it is valid, else the message to show).
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

@Component
public class UserVacationServiceImpl implements UserVacationService {
    private static final Logger log = LoggerFactory.getLogger(UserVacationServiceImpl.class);

    private final UserVacationInstanceService userVacationInstanceService;
    private final UserVacationDaysService userVacationDaysService;
    private final VacationDocumentService vacationDocumentService;
    private final I18nHelper i18nHelper;

    @Autowired
    public UserVacationServiceImpl(UserVacationInstanceService userVacationInstanceService,
                                   UserVacationDaysService userVacationDaysService,
                                   VacationDocumentService vacationDocumentService,
                                   @ComponentImport I18nHelper i18nHelper) {
        this.userVacationInstanceService = userVacationInstanceService;
        this.userVacationDaysService = userVacationDaysService;
        this.vacationDocumentService = vacationDocumentService;
        this.i18nHelper = i18nHelper;
    }

    @Override
    public boolean isThereAnyVacationInstance(ApplicationUser user, VacationKindModel vacationKind, LocalDate startDate,
                                              LocalDate endDate) {
        return !userVacationInstanceService.getInstances(user, vacationKind, startDate, endDate).isEmpty();
    }

    /**
     * Valid here means an instance whose period holds the whole range.
     */
    @Override
    public boolean isThereAnyValidVacationInstance(ApplicationUser user, VacationKindModel vacationKind,
                                                   LocalDate startDate, LocalDate endDate) {
        return userVacationInstanceService.getInstanceBetweenDates(user, vacationKind, startDate, endDate) != null;
    }

    @Override
    public boolean useDays(ApplicationUser user, Issue issue, VacationKindModel vacationKind, LocalDate startDate,
                           LocalDate endDate) {
        // For a kind without a day limit any instance holding the period will do.
        UserVacationInstanceModel instance = userVacationInstanceService
                .getInstanceBetweenDatesWithSufficientAvailableDays(user, vacationKind, startDate, endDate);
        if (instance == null) {
            return false;
        }
        int days = userVacationDaysService.getVacationDaysCount(user, vacationKind, startDate, endDate);
        // The days are booked only when the request's document exists, so a refused approval
        // books none.
        return vacationDocumentService.create(instance, issue) != null
                && userVacationInstanceService.useDays(instance, days);
    }

    /**
     * The int is the number of days to give back.
     */
    @Override
    public boolean cancelVacation(Issue issue, int days) {
        return cancelVacation(issue.getId(), days);
    }

    /**
     * The int is the number of days to give back. The instance is found through the issue's
     * document, so it is read before the document is removed.
     */
    @Override
    public boolean cancelVacation(Long issueId, int days) {
        UserVacationInstanceModel instance = userVacationInstanceService.getForIssueId(issueId);
        if (instance == null) {
            return false;
        }
        return userVacationInstanceService.restoreDays(instance, days)
                && vacationDocumentService.deleteWithIssueId(issueId);
    }

    /**
     * Returns null when the period is valid. The issue may be null (a request not created yet);
     * otherwise its own days are left out of the reserved days.
     */
    @Override
    public String validateVacationPeriod(ApplicationUser user, VacationKindModel vacationKind, Issue issue,
                                         LocalDate startDate, LocalDate endDate) {
        if (startDate == null || endDate == null) {
            return i18nHelper.getText(startDate == null ? "vacationmanager.vacation.validator.invalid.start.date"
                    : "vacationmanager.vacation.validator.invalid.end.date");
        }
        if (startDate.isAfter(endDate)) {
            return i18nHelper.getText("vacationmanager.vacation.validator.start.after.end");
        }
        UserVacationInstanceModel instance = userVacationInstanceService
                .getInstanceBetweenDates(user, vacationKind, startDate, endDate);
        if (instance == null) {
            return i18nHelper.getText("vacationmanager.vacation.validator.no.instance");
        }
        if (!vacationKind.isHasDayLimit()) {
            return null;
        }
        int requestedDays = userVacationDaysService.getVacationDaysCount(user, vacationKind, startDate, endDate);
        long reservedDays = 0;
        try {
            reservedDays = userVacationDaysService.getReservedDaysBetween(user, vacationKind.getName(),
                    DateConverter.toLocalDate(instance.getPeriodStartDate()),
                    DateConverter.toLocalDate(instance.getPeriodEndDate()),
                    issue == null ? null : issue.getId());
        } catch (VacmanException e) {
            log.error("Cannot get reserved days", e);
        }
        long availableDays = instance.getAvailableDays() - reservedDays;
        if (requestedDays > availableDays) {
            return i18nHelper.getText("vacationmanager.vacation.validator.not.enough.days",
                    String.valueOf(requestedDays), String.valueOf(availableDays));
        }
        return null;
    }
}
