/*
 * Declares the vacation rules that sit between requests and stored balances: overlap checks,
 * drawing and cancelling days for an issue, and checking a requested period.
 * validateVacationPeriod reports problems as a message string instead of throwing. The
 * vacation-info endpoint puts that string straight into its response and passes a null issue when
 * no issue id was sent. cancelVacation comes in two forms, one taking an Issue and one taking a
 * raw issue id, and both take the number of days to give back.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;

/**
 * Days are drawn per issue, so cancelling takes that same issue, or its id, together with the
 * number of days. isThereAnyVacationInstance and isThereAnyValidVacationInstance take the same
 * arguments and differ only in whether the overlapping instance must be valid, which lets a caller
 * tell "no instance at all" from "an instance exists but is not valid".
 */
public interface UserVacationService
{
    /**
     * Check if there is any user vacation instance for user with given vacation kind and overlaps with provided date
     * range
     * .
     *
     * @param user       user with vacation kind
     * @param vacationKind vacation kind
     * @param startDate  starting date
     * @param endDate    ending date
     * @return true if so or false othervise.
     */
    boolean isThereAnyVacationInstance(ApplicationUser user, VacationKindModel vacationKind, LocalDate startDate,
                                       LocalDate endDate);

    /**
     * Check if there is any valid user vacation instance for user with given vacation kind and overlaps with provided
     * date range.
     *
     * @param user       user with vacation kind
     * @param vacationKind vacation kind
     * @param startDate  starting date
     * @param endDate    ending date
     * @return true if so or false othervise.
     */
    boolean isThereAnyValidVacationInstance(ApplicationUser user, VacationKindModel vacationKind, LocalDate startDate,
                                            LocalDate endDate);

    /**
     * Use days for user for given issue on given vacation kind and given date.
     *
     * @param user       user
     * @param issue      issue which uses vacation
     * @param vacationKind vacation kind
     * @param startDate  date from
     * @param endDate    date to
     * @return true if succeed or false when user vacation is not usable
     */
    boolean useDays(ApplicationUser user, Issue issue, VacationKindModel vacationKind, LocalDate startDate,
                    LocalDate endDate);

    /**
     * Cancel vacation for issue with given vacation instance if it exist.
     *
     * @param issue issue which uses vacation
     * @param days  number of days to give back
     * @return true if succeed
     */
    boolean cancelVacation(Issue issue, int days);

    /**
     * Cancel vacation for issue with given vacation instance if it exist.
     *
     * @param issueId issue id which uses vacation
     * @param days    number of days to give back
     * @return true if succeed
     */
    boolean cancelVacation(Long issueId, int days);

    /**
     * Validate vacation period for user with given vacation kind and dates.
     *
     * @param user        user with vacation kind
     * @param vacationKind vacation kind
     * @param issue       issue
     * @param startDate   starting date
     * @param endDate     ending date
     * @return null if there is nothing wrong or validation message otherwise
     */
    String validateVacationPeriod(ApplicationUser user, VacationKindModel vacationKind, Issue issue, LocalDate startDate,
                                  LocalDate endDate);
}
