/*
 * Exposes HR vacation management as JSON POST endpoints under /hrmanagement. Each endpoint first
 * asks RestService to validate the license and permissions, and returns that response unchanged
 * unless its status is ACCEPTED; the per-user statistics endpoint skips this when callers ask for
 * their own data. The update and add endpoints check the request numbers, run
 * DaysManagementValidator against the stored instance and delegate the change to
 * VacationManagementService. They reply with the reloaded or created instance. Caught failures
 * become 400 responses carrying the exception message under "message", while the two statistics
 * endpoints catch nothing and fill the posted bean in place as the reply.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserInstancesBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserStatisticsBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationKindStatisticsBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.validator.DaysManagementValidator;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;
import pl.com.tt.apdc.vacationmanager.workdays.service.WorkdaysService;

@Path("/hrmanagement")
public class ManagementResource {

    private final I18nHelper i18n;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final GroupManager groupManager;
    private final VacationDocumentService vacationDocumentService;
    private final RestService restService;
    private final ConfigurationService configurationService;
    private final VacationManagementService vacationManagementService;
    private final DaysManagementValidator daysManagementValidator;
    private final WorkdaysService workdaysService;

    public ManagementResource(@ComponentImport I18nHelper i18n,
                              @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                              @ComponentImport GroupManager groupManager,
                              VacationDocumentService vacationDocumentService,
                              RestService restService,
                              ConfigurationService configurationService,
                              VacationManagementService vacationManagementService,
                              DaysManagementValidator daysManagementValidator,
                              WorkdaysService workdaysService) {
        this.i18n = i18n;
        this.configurationService = configurationService;
        this.groupManager = groupManager;
        this.vacationDocumentService = vacationDocumentService;
        this.restService = restService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.vacationManagementService = vacationManagementService;
        this.daysManagementValidator = daysManagementValidator;
        this.workdaysService = workdaysService;
    }

    @POST
    @Path("/update/instance")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateVacationDays(UserVacationInstanceBean userVacationInstanceBean) throws JSONException {
        // HR membership is required; any status other than ACCEPTED, such as a refusal, is
        // returned to the client as it is.
        Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        try {
            // Zero is allowed here; only missing or negative counts are rejected before the
            // validator runs.
            if (userVacationInstanceBean.getEntitledDays() == null || userVacationInstanceBean.getEntitledDays() < 0) {
                // The message key says negative, but it is also used for a missing count.
                throw new VacmanException(i18n.getText("vacationmanager.rest.error.numeric.val.negative"));
            }
            // The stored instance is loaded first because the validator takes it together with the
            // requested count.
            UserVacationInstanceModel instanceModel = vacationManagementService.getUserVacationInstanceService().getById(
                    userVacationInstanceBean.getId()
            );
            // Only VacmanException is caught in this method, so a validator or service failure of
            // any other type is not turned into a 400 response.
            daysManagementValidator.validateEntitledDaysNumber(instanceModel, userVacationInstanceBean.getEntitledDays());
            // The kind type chooses the update routine. A kind that is neither recurring nor
            // one-time is left unchanged, yet the call still returns 200 with the instance.
            if (instanceModel.getUserVacationDefinitionModel().getVacationKindModel().getVacationKindType() == VacationKindType.RECURRING) {
                vacationManagementService.updateRecurringInstance(
                        userVacationInstanceBean, instanceModel
                );
            } else if (instanceModel.getUserVacationDefinitionModel().getVacationKindModel().getVacationKindType() == VacationKindType.ONE_TIME) {
                vacationManagementService.updateOneTimeInstance(
                        userVacationInstanceBean,
                        instanceModel);
            }
            // Reloaded after the update so the response shows what was stored, not the incoming
            // bean.
            instanceModel = vacationManagementService.getUserVacationInstanceService().getById(
                    userVacationInstanceBean.getId()
            );
            // The reply bean is built with this resource's own document service, while the other
            // endpoints take it from VacationManagementService.
            return Response.ok(new UserVacationInstanceBean(
                    instanceModel,
                    vacationDocumentService)
            ).build();
        } catch (VacmanException ve) {
            // JSONObject.append stores the value in a JSON array, so the body has the form
            // {"message": [text]}.
            return Response.status(Response.Status.BAD_REQUEST).entity(
                    new JSONObject()
                            .append("message", ve.getMessage()).toString()
            ).build();
        }
    }

    @POST
    @Path("/add/recurring-instance")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response addInstance(UserVacationInstanceBean lastInstanceBean) throws JSONException {
        Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        try {
            // Unlike updating, adding requires a positive count: zero is rejected here with the
            // same negative-value message.
            if (lastInstanceBean.getEntitledDays() == null || lastInstanceBean.getEntitledDays() <= 0) {
                // A plain Exception is enough because the catch below handles every Exception,
                // including lookup or validator failures, as a 400 response.
                throw new Exception(i18n.getText("vacationmanager.rest.error.numeric.val.negative"));
            }
            UserVacationInstanceModel instanceModel = vacationManagementService
                    .getUserVacationInstanceService()
                    .getById(lastInstanceBean.getId());
            // The count is validated against the loaded instance before the new instance is
            // created, so a thrown validation error stops the creation.
            daysManagementValidator.validateEntitledDaysNumberNextPeriod(instanceModel, lastInstanceBean.getEntitledDays());
            UserVacationInstanceModel createdModel = vacationManagementService
                    .getUserVacationManager()
                    .createNextPeriodInstanceWithDefinedEntitledDays(instanceModel, lastInstanceBean.getEntitledDays());
            // The reply describes the newly created instance, not the one sent in the request.
            return Response.ok(
                    new UserVacationInstanceBean(createdModel, vacationManagementService.getVacationDocumentService())
            ).build();
        } catch (Exception ex) {
            return Response.status(Response.Status.BAD_REQUEST).entity(
                    new JSONObject()
                            .append("message", ex.getMessage()).toString()
            ).build();
        }
    }

    @POST
    @Path("/get/next-recurring-instance-dates")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getNextInstanceDates(UserVacationInstanceBean lastInstanceBean) throws JSONException {
        // Called without a group argument, unlike every other permission check in this class.
        Response permissionsValidation = restService.validateLicenseAndPermissions();
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        try {
            // A positive entitled count is demanded even though only the id and end date are used
            // to compute the dates.
            if (lastInstanceBean.getEntitledDays() == null || lastInstanceBean.getEntitledDays() <= 0) {
                throw new Exception(i18n.getText("vacationmanager.rest.error.numeric.val.negative"));
            }
            if (lastInstanceBean != null) {
                JSONObject jsonObject = new JSONObject();
                // Uses the period definition of the instance's vacation kind. Example: an end date
                // of 2023-12-31 queries the period containing 2024-01-01.
                PeriodDefinitionModel periodDefinition = vacationManagementService.getUserVacationInstanceService()
                        .getById(lastInstanceBean.getId()).getUserVacationDefinitionModel().getVacationKindModel().getPeriodDefinition();
                LocalDate nextPeriodDate = DateConverter.toLocalDate(lastInstanceBean.getEndDate()).plusDays(1);
                // Both dates come from the same period definition for the day after the given end
                // date, and append wraps each value in a JSON array.
                jsonObject.append("startDate", periodDefinition.getPeriodStartDate(nextPeriodDate));
                jsonObject.append("endDate", periodDefinition.getPeriodEndDate(nextPeriodDate));
                return Response.ok(jsonObject.toString()).build();
            }
            return Response.status(Response.Status.BAD_REQUEST).build();
        } catch (Exception ex) {
            return Response.status(Response.Status.BAD_REQUEST).entity(
                    new JSONObject()
                            .append("message", ex.getMessage()).toString()
            ).build();
        }
    }

    @POST
    @Path("/update/day-limit")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateDayLimit(UserVacationDefinitionBean userVacationDefinitionBean) throws JSONException {
        Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        try {
            // Rejects a missing bean, a missing id, or a missing or negative day limit; zero is an
            // accepted limit.
            if (userVacationDefinitionBean == null
                    || userVacationDefinitionBean.getId() == null
                    || userVacationDefinitionBean.getDayLimit() == null
                    || userVacationDefinitionBean.getDayLimit() < 0) {
                // The message is picked by the day limit. A present, non-negative limit means the
                // id was the problem, so the request is called invalid; a missing or negative
                // limit gets the negative-value message. Example: id null and limit 5 gives the
                // invalid-request message, while limit -3 gives the negative-value one.
                if (userVacationDefinitionBean.getDayLimit() != null && userVacationDefinitionBean.getDayLimit() >= 0) {
                    throw new Exception(i18n.getText("vacationmanager.rest.error.invalid.request"));
                } else {
                    throw new Exception(i18n.getText("vacationmanager.rest.error.numeric.val.negative"));
                }
            }
            // Whatever updateDefinition returns is sent back as the response entity.
            return Response.ok(
                    vacationManagementService.updateDefinition(userVacationDefinitionBean)
            ).build();
        } catch (Exception ex) {
            return Response.status(Response.Status.BAD_REQUEST).entity(
                    new JSONObject()
                            .append("message", ex.getMessage()).toString()
            ).build();
        }
    }

    @POST
    @Path("/statistics/instances/vacation-kind")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInstancesStatisticsByVacationKind(VacationKindStatisticsBean statisticsBean) {
        Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        // No try block guards this method, so any exception from conversion or lookup leaves it
        // instead of becoming a 400 response.
        LocalDate start = DateConverter.toLocalDate(statisticsBean.getStartDate());
        LocalDate end = DateConverter.toLocalDate(statisticsBean.getEndDate());
        VacationKindModel vacationKind = vacationManagementService
                .getVacationKindService()
                .getById(statisticsBean.getVacationKindId());
        // The posted bean doubles as the reply: the kind and then each user's instances are added
        // to it.
        statisticsBean.setVacationKind(new VacationKindBean(vacationKind));
        // Users are read through Jira's GroupManager from the group name stored in the
        // configuration for VmGroup.USERS.
        Collection<ApplicationUser> users = groupManager.getUsersInGroup(
                configurationService.getConfiguration().getGroup(VmGroup.USERS)
        );
        for (ApplicationUser user : users) {
            // One entry is added per group member, even when the member has no instances in the
            // range.
            UserInstancesBean userInstancesBean = new UserInstancesBean(user.getKey());
            List<UserVacationInstanceModel> instances = vacationManagementService
                    .getUserVacationInstanceService().getInstances(user, vacationKind, start, end);
            for (UserVacationInstanceModel instance : instances) {
                userInstancesBean.addInstance(new UserVacationInstanceBean(
                        instance, vacationManagementService.getVacationDocumentService()
                ));
            }
            // Entries are added in the order GroupManager returns the users.
            statisticsBean.addUserInstance(userInstancesBean);
        }
        return Response.ok(statisticsBean).build();
    }

    @POST
    @Path("/statistics/instances/user")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInstancesStatisticsByUser(UserStatisticsBean statisticsBean) {
        ApplicationUser loggedUser = jiraAuthenticationContext.getLoggedInUser();
        // users may read their own statistics; anyone else needs HR permissions
        if (loggedUser == null || loggedUser.getKey().compareTo(statisticsBean.getUserKey()) != 0) {
            Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.HR);
            if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
                return permissionsValidation;
            }
        }
        LocalDate start = DateConverter.toLocalDate(statisticsBean.getStartDate());
        LocalDate end = DateConverter.toLocalDate(statisticsBean.getEndDate());
        // The user comes from the requested key, not from the login, so callers who pass the HR
        // check can read anyone's statistics.
        ApplicationUser user = vacationManagementService.getUserManager().getUserByKey(statisticsBean.getUserKey());
        // Free days between start and end are converted from LocalDate to Date for the bean.
        List<Date> freeDays = workdaysService.getFreedaysBetween(user, start, end).stream().map(date -> DateConverter.toDate(date)).collect(Collectors.toList());
        statisticsBean.setUser(new UserBean(user));
        statisticsBean.setFreeDays(freeDays);
        // The service builds the per-kind instance list for the same user and range.
        statisticsBean.setVacationKindInstances(vacationManagementService.getInstancesBeanList(user, start, end));
        return Response.ok(statisticsBean).build();
    }
}
