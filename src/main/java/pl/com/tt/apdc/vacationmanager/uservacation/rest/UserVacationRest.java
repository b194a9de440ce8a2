/*
 * Serves two JSON POST endpoints under /user-vacation, and both first run the shared license and
 * permission check. The vacation-info endpoint works out whose balance to show and parses the
 * picked dates in Jira's date-picker format. It then derives the counting period from the vacation
 * kind and fills the request bean in place with entitled, carry-over, used, reserved and selected
 * day counts, plus a validation message from UserVacationService. The is-on-vacation endpoint asks
 * the document search service whether approved vacations cover today. Both echo the changed
 * request bean back, and the class keeps no state beyond its injected services.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.rest;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.DateFieldFormat;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.HasVacationBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationInfoBean;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;

/**
 * User Vacation Rest
 */
@Path("/user-vacation")
@Scanned
public class UserVacationRest
{
    /**
     * Used only when the reserved-day lookup fails, so that failure is logged instead of reaching
     * the caller.
     */
    private static final Logger log = LoggerFactory.getLogger(UserVacationRest.class);

    /**
     * Parses the date strings the client sends in the user's date-picker format; a string it
     * cannot parse becomes a null date rather than an exception.
     */
    private final DateFieldFormat dateFieldFormat;
    private final VacationKindService vacationKindService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final UserVacationService userVacationService;
    private final IssueManager issueManager;
    private final I18nHelper i18nHelper;
    private final UserManager userManager;
    private final RestService restService;
    private final UserManagementService userManagementService;
    private final UserVacationDaysService userVacationDaysService;
    private final VacationDocumentSearchService vacationDocumentSearchService;

    @Autowired
    public UserVacationRest(@ComponentImport DateFieldFormat dateFieldFormat,
                            VacationKindService vacationKindService,
                            @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                            UserVacationService userVacationService,
                            @ComponentImport IssueManager issueManager,
                            @ComponentImport I18nHelper i18nHelper,
                            @ComponentImport UserManager userManager,
                            RestService restService,
                            UserManagementService userManagementService,
                            UserVacationDaysService userVacationDaysService,
                            VacationDocumentSearchService vacationDocumentSearchService)
    {
        this.dateFieldFormat = dateFieldFormat;
        this.vacationKindService = vacationKindService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.userVacationService = userVacationService;
        this.issueManager = issueManager;
        this.i18nHelper = i18nHelper;
        this.userManager = userManager;
        this.restService = restService;
        this.userManagementService = userManagementService;
        this.userVacationDaysService = userVacationDaysService;
        this.vacationDocumentSearchService = vacationDocumentSearchService;
    }


    /**
     *
     * return entitled vacation days from active vacation definition for given user
     *
     * @param vacationInfo - vacationInfo
     * @return Json with days
     */
    //@formatter:off
    @POST
    @Path ("/vacation-info")
    @Consumes ({ MediaType.APPLICATION_JSON })
    @Produces ({ MediaType.APPLICATION_JSON })
    //@formatter:on
    public Response getVacationDays(VacationInfoBean vacationInfo)
    {
        // validateLicenseAndPermissions signals success with status 202 ACCEPTED; any other status
        // is a ready-made rejection that is passed straight back to the client.
        Response permissionsValidation = restService.validateLicenseAndPermissions();
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus())
        {
            return permissionsValidation;
        }

        // By default the balance is for the caller; only a member of the HR group who names a
        // non-empty reporter can look at someone else's.
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        if (userManagementService.isLoggedUserInGroup(VmGroup.HR) && vacationInfo.getReporter() != null
                && vacationInfo.getReporter().length() > 0)
        {
            try
            {
                // On success the reporter field is overwritten with the display name, so the
                // echoed bean shows a readable name instead of the login name. Any exception here,
                // including one raised by reading the display name of a null result, leaves user
                // null and later yields error 3.
                user = userManager.getUserByName(vacationInfo.getReporter());
                vacationInfo.setReporter(user.getDisplayName());
            }
            catch (Exception ex)
            {
                // The reporter field then still holds the name exactly as sent, which error 3's
                // message quotes back.
                user = null;
            }
        }

        // The kind is fetched before the dates are checked; its type decides both how the period
        // is derived and whether reserved days are counted.
        VacationKindModel vacationKind = vacationKindService.getById(vacationInfo.getVacationKindId());
        LocalDate selectedStartDate = null;
        LocalDate selectedEndDate = null;

        // A null start string and an unparseable one both leave selectedStartDate null, which
        // skips all calculations and produces error 1; the end date below works the same way with
        // error 2.
        if (vacationInfo.getSelectedStartDate() != null)
        {
            if (dateFieldFormat.isParseable(vacationInfo.getSelectedStartDate()))
            {
                selectedStartDate =
                        DateConverter.toLocalDate(dateFieldFormat.parseDatePicker(vacationInfo.getSelectedStartDate()));
            }
        }
        if (vacationInfo.getSelectedEndDate() != null)
        {
            if (dateFieldFormat.isParseable(vacationInfo.getSelectedEndDate()))
            {
                selectedEndDate =
                        DateConverter.toLocalDate(dateFieldFormat.parseDatePicker(vacationInfo.getSelectedEndDate()));
            }
        }

        LocalDate periodStart = null;
        LocalDate periodEnd = null;

        // All three inputs must be resolved; if any is missing, no numbers are computed and the
        // method falls through to the error response.
        if (selectedStartDate != null && selectedEndDate != null && user != null)
        {
            // Set period
            if (vacationKind.getVacationKindType() == VacationKindType.ONE_TIME)
            {
                // A one-time kind has no repeating cycle, so its period is exactly the picked
                // range.
                periodStart = selectedStartDate;
                periodEnd = selectedEndDate;
            }
            else
            {
                // Both bounds come from the start date alone, so a range that runs into the next
                // cycle is still counted in the cycle where it starts.
                periodStart = vacationKind.getPeriodDefinition().getPeriodStartDate(selectedStartDate);
                periodEnd = vacationKind.getPeriodDefinition().getPeriodEndDate(selectedStartDate);
            }

            // Timestamp.toString renders midnight as yyyy-mm-dd 00:00:00.0, so the client gets the
            // period bounds in that fixed form and not in the user's date format.
            vacationInfo.setPeriodStart(Timestamp.valueOf(periodStart.atStartOfDay()).toString());
            vacationInfo.setPeriodEnd(Timestamp.valueOf(periodEnd.atStartOfDay()).toString());

            // Entitled days/carry over/used days
            vacationInfo.setEntitledDays(userVacationDaysService.getAllEntitledDays(user,
                    vacationKind, selectedStartDate, selectedEndDate));

            // Entitled, carry-over and used counts are all queried over the picked range, not the
            // derived period; only reserved days use the period bounds.
            vacationInfo.setLeftoverDays(userVacationDaysService.getAllCarryOverDays(user,
                    vacationKind, selectedStartDate, selectedEndDate));

            vacationInfo.setUsedDays(userVacationDaysService.getAllUsedDays(user,
                    vacationKind, selectedStartDate, selectedEndDate));

            // reserved days
            if (vacationKind.getVacationKindType() == VacationKindType.RECURRING || vacationKind.isHasDayLimit())
            {
                long reservedDays = 0;
                try
                {
                    // The count covers the whole derived period and passes the request's issue id
                    // as the excluded issue, so an existing request's own reservation is left out
                    // of its total.
                    reservedDays = userVacationDaysService.getReservedDaysBetween(user,
                            vacationKind.getIssueTypeId(),
                            periodStart,
                            periodEnd,
                            vacationInfo.getIssueId());
                }
                catch (VacmanException e)
                {
                    // A failed lookup is logged and the count stays 0, so the response still
                    // succeeds, showing no reserved days.
                    log.error("Cannot get reserved days", e);
                }

                // The long count is narrowed to int for the bean; a value beyond the int range
                // would wrap.
                vacationInfo.setReservedDays( (int) reservedDays);
            }
            else
            {
                vacationInfo.setReservedDays(0);
            }

            // This endpoint always reports zero here, whatever issue id was sent.
            vacationInfo.setUsedByThisIssueDays(0);

            // selected days
            Integer selectedDays = userVacationDaysService.getVacationDaysCount(user,
                    vacationKind, selectedStartDate, selectedEndDate);

            // A negative count from the service is clamped, e.g. -2 becomes 0, so the client never
            // sees negative selected days.
            if (selectedDays < 0)
            {
                selectedDays = 0;
            }

            vacationInfo.setSelectedDays(selectedDays);

            Issue issue = null;
            // An issue is loaded only when the client sent an id; otherwise validation runs with a
            // null issue.
            if (vacationInfo.getIssueId() != null)
            {
                issue = issueManager.getIssueObject(vacationInfo.getIssueId());
            }

            // The message is empty when the period is acceptable and explains the problem
            // otherwise; either way the filled bean goes back with status 200.
            vacationInfo.setValidation(userVacationService.validateVacationPeriod(user,
                    vacationKind, issue, selectedStartDate, selectedEndDate));

            return Response.ok(vacationInfo).build();
        }

        // Errors are keyed 1 for start date, 2 for end date and 3 for user, and several can appear
        // together, e.g. an unparseable start plus an unknown reporter gives entries 1 and 3.
        ErrorContainerBean errors = new ErrorContainerBean();
        if (selectedStartDate == null)
        {
            errors.add(
                    1, i18nHelper.getText("vacationmanager.vacation.validator.invalid.start.date"));
        }
        if (selectedEndDate == null)
        {
            errors.add(2, i18nHelper.getText("vacationmanager.vacation.validator.invalid.end.date"));
        }
        if (user == null)
        {
            errors.add(3,
                    i18nHelper.getText("vacationmanager.vacation.validator.invalid.reporter", vacationInfo.getReporter()));
        }

        // Errors are also sent with status 200, so clients must inspect the body to tell an error
        // container from a vacation-info bean.
        return Response.ok(errors).build();
    }

    @POST
    @Path ("/is-on-vacation")
    @Consumes ({ MediaType.APPLICATION_JSON })
    @Produces ({ MediaType.APPLICATION_JSON })
    public Response isOnVacation(HasVacationBean hasVacationBean)
    {
        // Same gate as vacation-info: anything other than ACCEPTED is returned as is.
        Response permissionsValidation = restService.validateLicenseAndPermissions();
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus())
        {
            return permissionsValidation;
        }

        // No HR check applies here; any caller who passes the gate can ask about any user name.
        ApplicationUser user = userManager.getUserByName(hasVacationBean.getUserName());

        if (user == null)
        {
            ErrorContainerBean errors = new ErrorContainerBean();
            errors.add(1,
                    i18nHelper.getText("vacationmanager.vacation.validator.invalid.user", hasVacationBean.getUserName()));

            // Unlike vacation-info, an unknown name here is answered with 400 and error code 1.
            return Response.status(Response.Status.BAD_REQUEST).entity(errors).build();
        }

        // Today comes from the server's default time zone, and passing it as both bounds means
        // only documents covering today match.
        LocalDate now = LocalDate.now();
        List<VacationDocumentModel> vacationDocumentModels = vacationDocumentSearchService.getApprovedBetween(user, now, now);

        if (vacationDocumentModels.size() > 0)
        {
            hasVacationBean.setHasVacation(true);
            // Only the first document's end date is reported, so which one counts depends on the
            // search service's ordering. When nothing matches, hasVacationUntil is left as the
            // client sent it.
            hasVacationBean.setHasVacationUntil(DateConverter.toDate(vacationDocumentModels.get(0).getEndDate()));
        }
        else
        {
            hasVacationBean.setHasVacation(false);
        }

        return Response.ok(hasVacationBean).build();
    }

}
