/*
 * Checks an entitled-days number for a user's vacation instance against two limits. The number
 * must not exceed the calendar days in the instance's period, or in the period that follows it,
 * and it must not be below the days the user has already used. validateEntitledDaysNumber and
 * validateEntitledDaysNumberNextPeriod count the period's days and pass them to
 * compareEntitledDaysToAllAndUsed. That method throws a VacmanException with a localized message
 * on the first limit that fails. Used days come from UserVacationDaysService, which is queried
 * over the instance's own period.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.validator;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Component
public class DaysManagementValidator {

    private final VacationManagementService vacationManagementService;
    private I18nHelper i18nHelper;
    private final UserVacationDaysService userVacationDaysService;


    @Autowired
    public DaysManagementValidator(@ComponentImport I18nHelper i18n, VacationManagementService vacationManagementService, UserVacationDaysService userVacationDaysService) {
        this.i18nHelper = i18n;
        this.vacationManagementService = vacationManagementService;
        this.userVacationDaysService = userVacationDaysService;
    }

    /**
     * Uses the given user directly, unlike the private overload, which resolves the user from the
     * definition's user key. It returns true when entitled equals the used count, so a value of
     * exactly the used days passes.
     */
    public boolean validateEntitledToUsed(UserVacationInstanceModel userVacationInstanceModel, ApplicationUser user, Integer entitled){
        return entitled >= userVacationDaysService.getAllUsedDays(user, userVacationInstanceModel.getUserVacationDefinitionModel().getVacationKindModel(), DateConverter.toLocalDate(userVacationInstanceModel.getPeriodStartDate()), DateConverter.toLocalDate(userVacationInstanceModel.getPeriodEndDate()));
    }

    public void validateEntitledDaysNumber(UserVacationInstanceModel userVacationInstanceModel, Integer entitled) throws VacmanException {
        long allDays = countDaysInPeriod(userVacationInstanceModel);
        compareEntitledDaysToAllAndUsed(userVacationInstanceModel, entitled, allDays);
    }

    public void validateEntitledDaysNumberNextPeriod(UserVacationInstanceModel userVacationInstanceModel, Integer entitled) throws VacmanException {
        long days = countDaysInNextPeriod(userVacationInstanceModel);
        compareEntitledDaysToAllAndUsed(userVacationInstanceModel, entitled, days);
    }

    /**
     * Checks the period limit before the used-days limit, so when both fail only the period
     * message is thrown; that message receives allDays as its argument.
     */
    private void compareEntitledDaysToAllAndUsed(UserVacationInstanceModel userVacationInstanceModel, Integer entitled, Long allDays) throws VacmanException {
        if(entitled > allDays){
            throw new VacmanException(i18nHelper.getText("vacationmanager.action.error.entitled.greater.than.buisness", allDays));
        }
        if(!validateEntitledToUsed(userVacationInstanceModel, entitled)) {
            throw new VacmanException(i18nHelper.getText("vacationmanager.action.error.entitled.less.than.used"));
        }
    }

    /**
     * Counts calendar days inclusively: DAYS.between excludes the end date, so one is added. A
     * 30-day month, for example, gives between 29 and a result of 30.
     */
    private long countDaysInPeriod(UserVacationInstanceModel userVacationInstanceModel){
        LocalDate firstDate = DateConverter.toLocalDate(userVacationInstanceModel.getPeriodStartDate());
        LocalDate secondDate = DateConverter.toLocalDate(userVacationInstanceModel.getPeriodEndDate());
        return ChronoUnit.DAYS.between(firstDate, secondDate) + 1;
    }

    private long countDaysInNextPeriod(UserVacationInstanceModel userVacationInstanceModel){
        // The day after the current period's end lies in the next period, so the period
        // definition's start and end for that date give the next period's bounds. These are
        // counted inclusively, as in countDaysInPeriod.
        PeriodDefinitionModel periodDefinitionModel = userVacationInstanceModel.getUserVacationDefinitionModel().getVacationKindModel().getPeriodDefinition();
        LocalDate nextPeriodDate = DateConverter.toLocalDate(userVacationInstanceModel.getPeriodEndDate()).plusDays(1);
        return ChronoUnit.DAYS.between(periodDefinitionModel.getPeriodStartDate(nextPeriodDate), periodDefinitionModel.getPeriodEndDate(nextPeriodDate)) + 1;
    }

    private boolean validateEntitledToUsed(UserVacationInstanceModel userVacationInstanceModel, Integer entitled){
        if(entitled >= userVacationDaysService.getAllUsedDays(vacationManagementService.getUserManager().getUserByKey(userVacationInstanceModel.getUserVacationDefinitionModel().getUserKey()), userVacationInstanceModel.getUserVacationDefinitionModel().getVacationKindModel(), DateConverter.toLocalDate(userVacationInstanceModel.getPeriodStartDate()), DateConverter.toLocalDate(userVacationInstanceModel.getPeriodEndDate()))) {
            return true;
        }
        return false;
    }
}
