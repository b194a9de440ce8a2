package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;

/**
 * Service for managing user days
 */
public interface UserVacationDaysService
{

    /**
     * Get amount of available days
     *
     * @param user         user
     * @param vacationKind vacation kind
     * @param startDate    period start
     * @param endDate      period end
     * @return available days
     */
    int getAllAvailableDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate);

    /**
     * Get amount of entitled days
     *
     * @param user         user
     * @param vacationKind vacation kind
     * @param startDate    period start
     * @param endDate      period end
     * @return entitled days
     */
    int getAllEntitledDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate);

    /**
     * Get leftover days
     *
     * @param user         user
     * @param vacationKind vacation kind
     * @param startDate    period start
     * @param endDate      period end
     * @return caryyOver days
     */
    int getAllCarryOverDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate);

    /**
     * Get amount of used days
     *
     * @param user         user
     * @param vacationKind vacation kind
     * @param startDate    period start
     * @param endDate      period end
     * @return used days
     */
    int getAllUsedDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate);


    /**
     * Get amount of vacation days in given period
     *
     * @param user         user
     * @param vacationKind vacation kind
     * @param startDate    period start
     * @param endDate      period end
     * @return amount of vacation days
     */
    public int getVacationDaysCount(ApplicationUser user, VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate);


    /**
     * Reserved days
     *
     * @param user        user
     * @param issueTypeId issue type id
     * @param startDate   period start
     * @param endDate     period end
     * @param excludedIssueId  excluded issue id
     * @throws VacmanException
     * @return reserved days
     */
    long getReservedDaysBetween(final ApplicationUser user,
                                final String issueTypeId,
                                final LocalDate startDate,
                                final LocalDate endDate,
                                final Long excludedIssueId)  throws VacmanException;
}
