/*
 * The HR side's entry to the vacation services: hands them out, and changes a user's definition
 * and instances on HR's request (entitlement, day limit, the period of a one-time instance).
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserInstancesBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationKindStatisticsBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

/**
 * Spring component built from eight collaborators. The getters return seven of them unchanged;
 * i18nHelper has no getter and only supplies the texts of the VacmanExceptions thrown here.
 */
@Component
public class VacationManagementService {

    private final UserVacationDefinitionService userVacationDefinitionService;
    private final UserVacationInstanceService userVacationInstanceService;
    /**
     * Used after a recurring instance changes, to recount carry-over days across its definition.
     */
    private final UserVacationManager userVacationManager;
    private final UserVacationService userVacationService;
    private final VacationKindService vacationKindService;
    /**
     * Supplies the vacation documents booked on an instance, both for the issue list and for the
     * instance beans in the statistics.
     */
    private final VacationDocumentService vacationDocumentService;
    /**
     * Resolves the names in getUsersFromSemicolonDividedString, first by user name and then by
     * user key.
     */
    private final UserManager userManager;
    private final I18nHelper i18nHelper;

    @Autowired
    public VacationManagementService(UserVacationDefinitionService userVacationDefinitionService,
                                     UserVacationInstanceService userVacationInstanceService,
                                     UserVacationManager userVacationManager,
                                     UserVacationService userVacationService,
                                     VacationKindService vacationKindService,
                                     VacationDocumentService vacationDocumentService,
                                     @ComponentImport UserManager userManager,
                                     @ComponentImport I18nHelper i18nHelper) {
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.userVacationInstanceService = userVacationInstanceService;
        this.userVacationManager = userVacationManager;
        this.userVacationService = userVacationService;
        this.vacationKindService = vacationKindService;
        this.vacationDocumentService = vacationDocumentService;
        this.userManager = userManager;
        this.i18nHelper = i18nHelper;
    }

    public UserVacationDefinitionService getUserVacationDefinitionService() {
        return userVacationDefinitionService;
    }

    public UserVacationInstanceService getUserVacationInstanceService() {
        return userVacationInstanceService;
    }

    public UserVacationManager getUserVacationManager() {
        return userVacationManager;
    }

    public UserVacationService getUserVacationService() {
        return userVacationService;
    }

    public VacationKindService getVacationKindService() {
        return vacationKindService;
    }

    public VacationDocumentService getVacationDocumentService() {
        return vacationDocumentService;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * "anna; bob" gives those users, looked up by name and then by key; unknown names are left
     * out, and null or blank text gives an empty list.
     */
    public List<ApplicationUser> getUsersFromSemicolonDividedString(String users) {
        List<ApplicationUser> result = new ArrayList<>();
        if (users == null) {
            return result;
        }
        // For example, ' anna ;;bob' splits into ' anna ', '' and 'bob'. Trimming and the empty
        // check leave anna and bob. A trailing ';' adds nothing, because split drops trailing
        // empty pieces.
        for (String name : users.split(";")) {
            name = name.trim();
            if (name.isEmpty()) {
                continue;
            }
            // The name lookup comes first. The same text is tried as a user key only when no user
            // has that name, so text that is one user's name and another user's key gives the
            // first user.
            ApplicationUser user = userManager.getUserByName(name);
            if (user == null) {
                user = userManager.getUserByKey(name);
            }
            // Duplicates are kept: 'anna;anna' adds the same user twice.
            if (user != null) {
                result.add(user);
            }
        }
        return result;
    }

    /**
     * The issues of the vacation documents booked on the instances; null gives an empty list.
     */
    public List<Issue> getIssuesInInstances(List<UserVacationInstanceModel> instances) {
        List<Issue> issues = new ArrayList<>();
        if (instances == null) {
            return issues;
        }
        // Issues follow the order of the instances, then the order in which getByVacationInstance
        // returns each instance's documents. An issue whose document is booked on two instances
        // appears twice.
        for (UserVacationInstanceModel instance : instances) {
            for (VacationDocumentModel document : vacationDocumentService.getByVacationInstance(instance)) {
                issues.add(document.getIssue());
            }
        }
        return issues;
    }

    /**
     * Sets the instance's entitled days, then recounts the carry-over of the definition's later
     * instances.
     */
    public void updateRecurringInstance(UserVacationInstanceBean bean, UserVacationInstanceModel instance) {
        // Only the entitled days come from the bean. Every other value is copied from the stored
        // instance through its builder, so dates in the bean are ignored for a recurring instance.
        userVacationInstanceService.update(instance.getBuilder().setEntitledDays(bean.getEntitledDays()).build());
        // The recount is given the whole definition the instance belongs to, not just this
        // instance.
        userVacationManager.updateCarryOverDays(instance.getUserVacationDefinitionModel());
    }

    /**
     * Sets the instance's entitled days and, when the bean carries both dates, its period. The new
     * period must not start after it ends and must still hold every approved request of the
     * instance.
     */
    public void updateOneTimeInstance(UserVacationInstanceBean bean, UserVacationInstanceModel instance)
            throws VacmanException {
        UserVacationInstanceModel.UserVacationInstanceModelBuilder builder = instance.getBuilder()
                .setEntitledDays(bean.getEntitledDays());
        // If only one of the two dates is given, the stored period is kept and only the entitled
        // days change.
        if (bean.getStartDate() != null && bean.getEndDate() != null) {
            LocalDate startDate = DateConverter.toLocalDate(bean.getStartDate());
            LocalDate endDate = DateConverter.toLocalDate(bean.getEndDate());
            // Example: start day 10 and end day 2 fails the first test. Start day 1 and end day 31
            // passes it, but still fails if isNewDatesValid returns false. Start equal to end
            // passes, because isAfter is strict. On either failure the exception is thrown before
            // update, so the new entitled days are not saved either.
            if (startDate.isAfter(endDate) || !userVacationInstanceService.isNewDatesValid(instance, startDate, endDate)) {
                throw new VacmanException(i18nHelper.getText("vacationmanager.rest.error.instance.dates.invalid"));
            }
            // The bean's own date values are stored, not the LocalDates converted above for the
            // checks.
            builder.setPeriodStartDate(bean.getStartDate()).setPeriodEndDate(bean.getEndDate());
        }
        userVacationInstanceService.update(builder.build());
    }

    /**
     * Stores the definition's new day limit and returns the stored definition.
     */
    public UserVacationDefinitionBean updateDefinition(UserVacationDefinitionBean bean) throws VacmanException {
        // The id is narrowed to int for the lookup.
        UserVacationDefinitionModel definition = userVacationDefinitionService.getById(bean.getId().intValue());
        // An unknown id is reported as an invalid request; no definition is created.
        if (definition == null) {
            throw new VacmanException(i18nHelper.getText("vacationmanager.rest.error.invalid.request"));
        }
        // A new model is built instead of editing the stored one. Id, user key, vacation kind,
        // start date and valid-through date are all copied from the stored definition, so only the
        // day limit can change here, whatever else the bean holds.
        UserVacationDefinitionModel updated = userVacationDefinitionService.update(
                new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
                        .setId(definition.getId())
                        .userKey(definition.getUserKey())
                        .vacationKindModel(definition.getVacationKindModel())
                        .startDate(definition.getStartDate())
                        .validThrough(definition.getValidThrough())
                        .dayLimit(bean.getDayLimit())
                        .build());
        // The bean is built from what update returned, not from the request bean.
        return new UserVacationDefinitionBean(updated);
    }

    /**
     * One entry per vacation kind, each holding the user's instances of that kind in the range.
     */
    public List<VacationKindStatisticsBean> getInstancesBeanList(ApplicationUser user, LocalDate startDate,
                                                                 LocalDate endDate) {
        // Every vacation kind gets an entry, even one where the user has no instances in the
        // range. Such an entry carries a UserInstancesBean with an empty instance list.
        List<VacationKindStatisticsBean> result = new ArrayList<>();
        for (VacationKindModel vacationKind : vacationKindService.getAll()) {
            VacationKindStatisticsBean kindStatistics = new VacationKindStatisticsBean();
            kindStatistics.setVacationKindId(vacationKind.getId());
            // Every entry gets the same range, converted back to Date for the bean.
            kindStatistics.setStartDate(DateConverter.toDate(startDate));
            kindStatistics.setEndDate(DateConverter.toDate(endDate));
            kindStatistics.setVacationKind(new VacationKindBean(vacationKind));
            // Each entry holds exactly one UserInstancesBean, keyed by this user's key.
            UserInstancesBean userInstances = new UserInstancesBean(user.getKey());
            for (UserVacationInstanceModel instance : userVacationInstanceService.getInstances(user, vacationKind, startDate, endDate)) {
                userInstances.addInstance(new UserVacationInstanceBean(instance, vacationDocumentService));
            }
            kindStatistics.addUserInstance(userInstances);
            result.add(kindStatistics);
        }
        return result;
    }
}
