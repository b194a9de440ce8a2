/*
 * Backs an HR-only page that lists one user's one-time vacation instances of a single vacation
 * kind and checks an edited entitled-days value. The user comes from the userId parameter rather
 * than from the logged-in user, because getUser is overridden. doDefault and doExecute both
 * rebuild the page data with initUserDefinitions. doValidation, on the "Save" action, loads the
 * instance being edited and checks the entitled days against the length of its period and against
 * the days already used, then rebuilds the page data when there are errors.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.validator.DaysManagementValidator;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * DetailsOneTimeVacation controller.
 */
@Scanned
public class DetailsOneTimeVacation extends ActionSupport {

    /**
     * Action value, compared case-insensitively, that turns on the entitled-days checks in
     * doValidation.
     */
    private final String btnSaveVal = "Save";

    private final I18nHelper i18nHelper;
    private final VacationManagementService vacationManagementService;
    private final DaysManagementValidator daysManagementValidator;

    private VacationKindModel vacationKindModel;
    /**
     * Filled only by doValidation on the Save action; it stays null on other requests.
     */
    private UserVacationInstanceModel instanceModel;
    private List<UserVacationInstanceModel> instanceModels;
    private List<UserVacationDefinitionModel> definitionModels;
    private List<Issue> issuesForInst;
    private String vacationKindId;
    /**
     * Selects the user whose definitions are shown and checked; getUser resolves it on every call.
     */
    private Long userId;
    private Integer instanceId;
    private Integer entitledDays;
    private LocalDate startDate;
    private LocalDate endDate;

    @Autowired
    public DetailsOneTimeVacation(@ComponentImport I18nHelper i18nHelper,
                                  VacationManagementService vacationManagementService, DaysManagementValidator daysManagementValidator) {
        this.i18nHelper = i18nHelper;
        this.daysManagementValidator = daysManagementValidator;
        this.vacationManagementService = vacationManagementService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return isLoggedUserInGroup(VmGroup.HR);
    }

    @Override
    protected String doExecute() throws Exception {
        // Only rebuilds the page data; the submitted entitledDays is checked in doValidation.
        initUserDefinitions();
        return SUCCESS;
    }

    @Override
    public String doDefault() throws Exception {
        initUserDefinitions();
        return SUCCESS;
    }

    @Override
    protected void doValidation() {
        if (getAction() != null && getAction().equalsIgnoreCase(btnSaveVal)) {

            // Loaded before the checks because the rules depend on the instance's vacation kind
            // and period.
            instanceModel = vacationManagementService.getUserVacationInstanceService().getById(instanceId);

            // A null or negative value is an error only for kinds with a day limit; for other
            // kinds it passes, and the range checks are skipped.
            if (entitledDays == null || entitledDays < 0) {
                if(instanceModel.getUserVacationDefinitionModel().getVacationKindModel().isHasDayLimit())
                    getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));
            } else if (instanceModel.getUserVacationDefinitionModel().getVacationKindModel().isValidThrough()) {
                validateEntitledDaysNumber(instanceModel, entitledDays);
            }


            // The page data is rebuilt only when errors were found, so that the form can be shown
            // again with the user's instances.
            if (!getErrorMessages().isEmpty()) {
                initUserDefinitions();
            }
        }
    }

    /**
     * Stops at the first failed rule, so at most one message is added per call. The caller ignores
     * the boolean and reads the error messages instead.
     */
    private boolean validateEntitledDaysNumber(UserVacationInstanceModel userVacationInstanceModel, Integer entitled) {
        if (!validateEntitledToAllDaysInPeriod(userVacationInstanceModel, entitled))
            return false;
        // Usage is checked for the user picked by userId, not for the logged-in user.
        if (!daysManagementValidator.validateEntitledToUsed(userVacationInstanceModel, getUser(), entitled)) {
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.entitled.less.than.used"));
            return false;
        }
        return true;
    }

    private boolean validateEntitledToAllDaysInPeriod(UserVacationInstanceModel userVacationInstanceModel, Integer entitled) {
        // Counts the instance's period with both ends included: a period from the 1st to the 31st
        // of a month gives 30 + 1 = 31 days, so 32 entitled days is rejected.
        long days = ChronoUnit.DAYS.between(dateToLocalDate(userVacationInstanceModel.getPeriodStartDate()), dateToLocalDate(userVacationInstanceModel.getPeriodEndDate())) + 1;
        if (entitled > days) {
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.entitled.greater.than.buisness",
                    days));
            return false;
        }
        return true;
    }

    /**
     * Builds the page data: the kind, the user's definitions of that kind, their single instances
     * and the issues in those instances.
     */
    private void initUserDefinitions() {
        // vacationKindId must be a numeric string; Integer.valueOf throws otherwise, and the same
        // parse is repeated for the definition lookup.
        vacationKindModel = vacationManagementService.getVacationKindService().getById(Integer.valueOf(vacationKindId));
        instanceModels = new LinkedList<>();
        // The user's name is passed where a user key is expected, and the filter below compares
        // the definition's user key with that same name.
        definitionModels = vacationManagementService.getUserVacationDefinitionService().getByUserKeyAndVacationKind(getUser().getName(), Integer.valueOf(vacationKindId));
        for (UserVacationDefinitionModel definitionModel : definitionModels) {
            // Only one-time kinds are kept, and a definition adds its instance only when it has
            // exactly one; definitions with zero or several instances are left off the page.
            if (definitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.ONE_TIME && getUser().getName().equals(definitionModel.getUserKey())) {
                List<UserVacationInstanceModel> instances = vacationManagementService.getUserVacationInstanceService().getInstances(definitionModel.getId());
                if (instances.size() == 1)
                    instanceModels.add(instances.get(0));
            }
        }
        // Runs after the instance list is complete, so the issues match exactly the instances
        // shown.
        issuesForInst = vacationManagementService.getIssuesInInstances(instanceModels);

    }

    public LocalDate dateToLocalDate(Date date) {
        return DateConverter.toLocalDate(date);
    }

    public String getVacationKindId() {
        return vacationKindId;
    }

    public void setVacationKindId(String vacationKindId) {
        this.vacationKindId = vacationKindId;
    }

    public UserVacationInstanceModel getInstanceModel() {
        return instanceModel;
    }

    public Integer getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Integer id) {
        this.instanceId = id;
    }

    public Integer getEntitledDays() {
        return entitledDays;
    }

    public void setEntitledDays(Integer entitledDays) {
        this.entitledDays = entitledDays;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public String getBtnSaveVal() {
        return btnSaveVal;
    }

    public List<UserVacationInstanceModel> getInstanceModels() {
        return instanceModels;
    }
    public VacationKindModel getVacationKindModel() {
        return vacationKindModel;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Optional.get throws NoSuchElementException when no user has this id, so every method that
     * reaches getUser needs a valid userId.
     */
    @Override
    public ApplicationUser getUser() {
        return vacationManagementService.getUserManager().getUserById(userId).get();
    }

    public List<Issue> getIssuesForInst() {
        return issuesForInst;
    }
    /**
     * Read from the configuration held by the inherited configurationService on each call; the
     * end-date field below works the same way.
     */
    public CustomField getStartDateCf() {
        return configurationService.getConfiguration().getField(VmField.START_DATE);
    }

    public CustomField getEndDateCf() {
        return configurationService.getConfiguration().getField(VmField.END_DATE);
    }

    public VacationManagementService getVacationManagementService() {
        return vacationManagementService;
    }
}
