/*
 * Declares the operations on user vacation instances, the records linked to definitions that hold
 * a user's day balances for a vacation kind. Lookups narrow by id, issue, date, user, kind,
 * definition or period, and the five getInstances overloads are told apart only by their parameter
 * types. Balances change through paired calls: useDays draws from instances in ascending id order
 * and restoreDays gives back in descending order, so a restore undoes the most recently drawn days
 * first. updateCarryOverDays sets the carry-over amount separately, and getMinMaxDatesOfInstances
 * turns any returned list into one bounding period.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;

/**
 * Service for managing UserVacation instances
 */
public interface UserVacationInstanceService
{
    /**
     * Creates active vacation according to provided instance with specified number of days.
     * Deactivates previous reservations according to new issue and user.
     *
     * @param userVacationInstance instance
     * @return created vacations
     */
    UserVacationInstanceModel create(UserVacationInstanceModel userVacationInstance);

    /**
     * Takes an existing instance and returns an instance model. Unlike create, it makes no
     * documented promise to deactivate earlier reservations, so callers should not count on that
     * side effect from this call.
     */
    UserVacationInstanceModel createNextPeriodInstance(UserVacationInstanceModel userVacationInstance);

    /**
     * @param id persisted instance id
     * @return user vacation instance matching id or null
     */
    UserVacationInstanceModel getById(Integer id);

    /**
     * Get user vacation instance based on non-null id.
     * Returns null otherwise
     *
     * @param issueId persisted instance id
     * @return user vacation instance or null
     */
    UserVacationInstanceModel getForIssueId(Long issueId);

    /**
     * Get user vacation instance based on non-null id.
     * Returns null otherwise
     *
     * @param issue issue
     * @return user vacation instance or null
     */
    UserVacationInstanceModel getForIssue(Issue issue);

    /**
     * Get all user vacation instances on specified date
     *
     * @param date date
     * @return active user vacation instances
     */
    List<UserVacationInstanceModel> getInstancesForDate(Date date);

    /**
     * Get all user vacation instances on specified date for specified user
     *
     * @param date date
     * @param userKey user key
     * @return user vacation instances
     */
    List<UserVacationInstanceModel> getInstancesForDateAndUserKey(Date date, String userKey);

    /**
     * Returns every stored instance with no filter on user, kind, definition or date. The
     * getInstances overloads, getInstancesForDate and getInstancesForDateAndUserKey are the
     * narrower alternatives when only part of the data is needed.
     */
    List<UserVacationInstanceModel> getAll();

    /**
     * Get user vacation instances for given period
     *
     * @param user      user
     * @param startDate start date
     * @param endDate   end date
     * @return user vacation instances
     */
    List<UserVacationInstanceModel> getInstances(final ApplicationUser user,
                                                 final LocalDate startDate,
                                                 final LocalDate endDate);

    /**
     * Get instances for period and vacation kind
     *
     * @param user         user
     * @param vacationKind vacation kind
     * @param startDate    start of period
     * @param endDate      end of period
     * @return vacation instances
     */
    List<UserVacationInstanceModel> getInstances(final ApplicationUser user,
                                                 final VacationKindModel vacationKind,
                                                 final LocalDate startDate,
                                                 final LocalDate endDate);

    /**
     * Get recurring users vacations from active definitions
     *
     * @param vacationKind vacation kind
     * @param startDate    start of period
     * @param endDate      end of period
     * @return vacation instances
     */
    List<UserVacationInstanceModel> getInstances(final VacationKindModel vacationKind,
                                                 final LocalDate startDate,
                                                 final LocalDate endDate);

    /**
     * Get recurring users definition from active definitions
     *
     * @param definitionId - definition ID
     * @return vacation instances
     */
    List<UserVacationInstanceModel> getInstances(Integer definitionId);

    /**
     * Get recurring users definition from active definitions
     *
     * @param definitionId - definition ID
     * @param date         - which date
     * @return vacation instances
     */
    List<UserVacationInstanceModel> getInstances(Integer definitionId, LocalDate date);

    /**
     * Get added to definition
     *
     * @param definitionModel - vacation definition
     * @return vacation instances
     */
    List<UserVacationInstanceModel> getByDefinition(UserVacationDefinitionModel definitionModel);

    /**
     * Get active recurring definitions users data
     *
     * @return vacation instances
     */
    List<UserVacationInstanceModel> getLatestForEveryRecurringDefinition();

    /**
     * Get latest definition user data
     *
     * @param userVacationDefinitionModel - definition
     * @return vacation instance
     */
    UserVacationInstanceModel getLatestForDefinition(UserVacationDefinitionModel userVacationDefinitionModel);

    /**
     * Get first user vacation instances which start before specified timestamp
     * and ends after specified timestamp for specified vacation kind.
     * <p>
     * Requires sufficient available days.
     *
     * @param user         user
     * @param vacationKind vacation kind
     * @param startDate    start date
     * @param endDate      end date
     * @return user vacation instance matching criteria
     */
    UserVacationInstanceModel getInstanceBetweenDatesWithSufficientAvailableDays(ApplicationUser user,
                                                                                 VacationKindModel vacationKind,
                                                                                 LocalDate startDate,
                                                                                 LocalDate endDate);

    /**
     * Get first user vacation instance which start before specified timestamp
     * and ends after specified timestamp for specified vacation kind.
     *
     * @param user         user
     * @param vacationKind vacation kind
     * @param startDate    start date
     * @param endDate      end date
     * @return user vacation instance matching criteria
     */
    UserVacationInstanceModel getInstanceBetweenDates(final ApplicationUser user,
                                                      final VacationKindModel vacationKind,
                                                      final LocalDate startDate,
                                                      final LocalDate endDate);

    /**
     * Returns period from the first vacation instance to last one.
     *
     * @return period bounded by first and last instance
     */
    PeriodDates getMinMaxDatesOfInstances(List<UserVacationInstanceModel> instances);

    /**
     * Use available days for user vacation instances for specified vacation kind,
     * starting with user vacation instances with lowest id.
     * Remainder can be reserved.
     * Day amount needs to be available.
     *
     * @return true if succeed
     */
    boolean useDays(UserVacationInstanceModel userVacationInstance, int daysNumber);

    /**
     * Restore days for user vacation instances specified vacation kind,
     * starting with user vacation instances with highest id.
     * Given day amount can't be higher than current used days.
     *
     * @return true if succeed
     */
    boolean restoreDays(UserVacationInstanceModel userVacationInstance, int daysNumber);

    /**
     * Get user vacation instance for user, vacation kind on specified date
     *
     * @param user         jira user
     * @param vacationKind vacation kind
     * @param date         date
     * @return user vacation instances
     */
    List<UserVacationInstanceModel> get(ApplicationUser user, VacationKindModel vacationKind, LocalDate date);

    /**
     * Removes every instance and returns nothing, unlike delete and deleteCascade, which report
     * success for a single instance with a boolean. Since useDays draws balances from these
     * instances, after this call useDays and getInstanceBetweenDatesWithSufficientAvailableDays
     * have no instances to draw from until new ones are created.
     */
    void deleteAll();

    /**
     * Delete user vacation instance from system(db)
     *
     * @param userVacationInstance user vacation instance
     * @return true if succeed
     */
    boolean delete(UserVacationInstanceModel userVacationInstance);

    /*
     * @param userVacationInstance user vacation instance
     * @param carryOver            carry over
     * @return updated instance
     */
    UserVacationInstanceModel updateCarryOverDays(UserVacationInstanceModel userVacationInstance, int carryOver);

    /**
     * Delete user vacation instance from system(db)
     *
     * @param userVacationInstance user vacation instance
     * @return true if succeed
     */
    boolean deleteCascade(UserVacationInstanceModel userVacationInstance);

    /**
     * Update existing instances
     *
     * @param userVacationInstance instance
     */
    void update(UserVacationInstanceModel userVacationInstance);

    /**
     * Validate instance new dates for existing instance
     *
     * @param instance  updated instance
     * @param startDate new start date
     * @param endDate   new end date
     * @return true when dates are compatible
     */
    boolean isNewDatesValid(UserVacationInstanceModel instance, final LocalDate startDate, final LocalDate endDate);
}
