/*
 * Exposes two HR-only bulk PUT endpoints that move a list of users, given by user name, onto one
 * holiday scheme or one workweek scheme. Each request first passes the shared
 * license-and-permission check and then resolves the target scheme. Every name then runs through
 * Jira user lookup, vacation-record lookup, a model copy carrying the new scheme, and a service
 * update. Names that fail any step are dropped without error. The same request bean is sent back
 * with its name list cut down to the users actually updated, so callers compare the two lists to
 * see who was skipped.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.rest;

import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean.UsersSchemeBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@Path("/vacmanuser")
public class VacmanUserRest {

    private final RestService restService;

    private final I18nHelper i18nHelper;

    private final VacmanUserService vacmanUserService;

    private final HolidaySchemeService holidaySchemeService;

    private final WorkweekSchemeService workweekSchemeService;

    private final UserManager userManager;

    public VacmanUserRest(RestService restService,
                          I18nHelper i18nHelper,
                          VacmanUserService vacmanUserService,
                          HolidaySchemeService holidaySchemeService,
                          WorkweekSchemeService workweekSchemeService,
                          @ComponentImport UserManager userManager) {
        this.restService = restService;
        this.i18nHelper = i18nHelper;
        this.vacmanUserService = vacmanUserService;
        this.holidaySchemeService = holidaySchemeService;
        this.workweekSchemeService = workweekSchemeService;
        this.userManager = userManager;
    }

    @PUT
    @Path("/holidays/bulk")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response assignHolidayScheme(final UsersSchemeBean usersSchemeBean) {
        // The validator signals success with status 202 ACCEPTED. Any other response, whatever its
        // status, is returned to the client unchanged, so no scheme or user is read or written
        // before the check passes.
        final Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        try {
                // An unknown scheme id ends the request before any user is touched. The localized
                // message, filled with the requested id, travels in a VacmanException that the
                // catch below turns into a 400.
                HolidaySchemeModel newHolidayScheme = holidaySchemeService.getById(usersSchemeBean.getSchemeId()).orElseThrow(() ->
                    new VacmanException(i18nHelper.getText("vacationamanger.rest.manage.users.bulk.assign.holiday.scheme.error.no.calendar", usersSchemeBean.getSchemeId())));
                // Each stage can drop a name. Unknown names resolve to null and are filtered out.
                // An update whose row is not found yields an empty Optional, which also becomes
                // null and is filtered. getByUser creates a record with the configured default
                // schemes when the user has none, so a first-time user is created and then
                // immediately reassigned. For names [a, b, c] where b is not a Jira user, only a
                // and c reach the update.
                List<VacmanUserModel> updatedUsers = usersSchemeBean.getUserNames().stream()
                        .map(userName -> userManager.getUserByName(userName))
                        .filter(Objects::nonNull)
                        .map(applicationUser -> vacmanUserService.getByUser(applicationUser))
                        .filter(Objects::nonNull)
                        .map(vacmanUser -> VacmanUserModel.builder(vacmanUser).holidayScheme(newHolidayScheme).build())
                        .map(updatedUser -> vacmanUserService.update(updatedUser).orElse(null))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
                // Overwrites the request's list in place with names read back from the updated
                // models, so the echoed bean reports outcomes rather than input. In the example
                // above the response carries [a, c] and the original schemeId.
                usersSchemeBean.setUserNames(updatedUsers.stream()
                        .map(vacmanUser -> vacmanUser.getUser().getName()).collect(Collectors.toList()));
                return Response.ok(usersSchemeBean).build();
        } catch (VacmanException ve) {
            // Only VacmanException is turned into a 400 here, with its message placed in an
            // ErrorContainerBean; other exceptions are not caught by this method.
            return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorContainerBean().add(0, ve.getMessage())).build();
        }

    }

    @PUT
    @Path("/workweek/bulk")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response assignWorkweekScheme(final UsersSchemeBean usersSchemeBean) {
        // Mirrors the holiday endpoint step for step, differing only in the scheme service, the
        // error message key and the builder setter, so a change to one flow usually belongs in
        // both.
        final Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        try {
            WorkweekSchemeModel newWorkweekSchemeModel = workweekSchemeService.getById(usersSchemeBean.getSchemeId()).orElseThrow(() ->
                    new VacmanException(i18nHelper.getText("vacationamanger.rest.manage.users.bulk.assign.workweek.scheme.error.no.scheme", usersSchemeBean.getSchemeId())));
            List<VacmanUserModel> updatedUsers = usersSchemeBean.getUserNames().stream()
                    .map(userName -> userManager.getUserByName(userName))
                    .filter(Objects::nonNull)
                    .map(applicationUser -> vacmanUserService.getByUser(applicationUser))
                    .filter(Objects::nonNull)
                    .map(vacmanUser -> VacmanUserModel.builder(vacmanUser).workweekScheme(newWorkweekSchemeModel).build())
                    .map(updatedUser -> vacmanUserService.update(updatedUser).orElse(null))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            usersSchemeBean.setUserNames(updatedUsers.stream()
                    .map(vacmanUser -> vacmanUser.getUser().getName()).collect(Collectors.toList()));
            return Response.ok(usersSchemeBean).build();
        } catch (VacmanException ve) {
            return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorContainerBean().add(0, ve.getMessage())).build();
        }
    }

}
