/*
 * Backs an HR-only form that attaches a vacation definition of one chosen vacation kind to several
 * users at once. Request parameters arrive as strings through the setters, and the parsed getters
 * convert them on demand, returning null when conversion fails. doDefault prepares the form: it
 * prefills the day limit from the kind's default and warns about users who already hold a
 * recurring definition. On the "Add" action, doValidation checks the input, and doExecute saves
 * one definition per eligible user and then redirects to that kind's definitions page.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Scanned
public class AddVacationDefinitions extends ActionSupport {

    /**
     * Action value, compared case-insensitively, that switches doValidation and doExecute from
     * plain page rendering to checking and saving.
     */
    private final String btnAddVal = "Add";

    private final I18nHelper i18nHelper;
    private final VacationManagementService vacationManagementService;
    private final UserVacationDaysService userVacationDaysService;

    /**
     * Setting this also rebuilds usersToEditList, so the list always matches the last
     * semicolon-separated string received.
     */
    private String usersToEdit;
    private List<ApplicationUser> usersToEditList;
    private String daysToAdd;
    private String issueTypeId;
    /**
     * Maps an id to a number of days, built by setDaysToAdd from "id=value" pairs.
     */
    private HashMap<Integer, Integer> daysToAddMap;
    private VacationKindModel vacationKindModel;
    private String vacationKind;
    private String startDate;
    private String validThrough;
    private String dayLimit;

    public AddVacationDefinitions(@ComponentImport final I18nHelper i18nHelper,
                                       final VacationManagementService vacationManagementService,
                                       final UserVacationDaysService userVacationDaysService ) {

        this.i18nHelper = i18nHelper;
        this.vacationManagementService = vacationManagementService;
        this.userVacationDaysService = userVacationDaysService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return isLoggedUserInGroup(VmGroup.HR);
    }



    @Override
    public String doDefault() throws Exception {
        String usersWithVacations = "";

        // Loaded before the day limit prefill and the user loop, which both read it.
        vacationKindModel = getVacationKindModelParsed();

        // The default limit is copied only when the request sent no dayLimit, so a value the user
        // typed is kept.
        if (vacationKindModel != null && dayLimit == null && vacationKindModel.getDefaultDayLimit() != null) {
            dayLimit = vacationKindModel.getDefaultDayLimit().toString();
        }

        // For a recurring kind, a user may hold only one definition, so every user who already has
        // one is collected for the warning.
        for (ApplicationUser user : usersToEditList) {
            if (vacationKindModel.getVacationKindType() == VacationKindType.RECURRING &&
                    vacationManagementService.getUserVacationDefinitionService().getByUserKeyAndVacationKind(user.getKey(), vacationKindModel.getId()).size() > 0)
                usersWithVacations = usersWithVacations.concat(user.getName() + ", ");
        }

        if (! usersWithVacations.isEmpty())
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.users.has.vacation") + usersWithVacations);

        // Runs after the warning has been added, so the message is already present when the base
        // action renders the page.
        super.doDefault();
        return SUCCESS;
    }

    @Override
    protected String doExecute() throws Exception {
        // Without the "Add" action nothing is saved, and SUCCESS simply shows the form again.
        if (getAction() != null && getAction().equalsIgnoreCase(btnAddVal)) {
            vacationKindModel = getVacationKindModelParsed();

            for (ApplicationUser user : usersToEditList) {
                // Applies the same recurring-kind rule as doDefault: users who already have a
                // definition are skipped silently here, not reported.
                if (vacationKindModel.getVacationKindType() == VacationKindType.RECURRING &&
                        vacationManagementService.getUserVacationDefinitionService().getByUserKeyAndVacationKind(user.getKey(), vacationKindModel.getId()).size() > 0)
                    continue;

                UserVacationDefinitionModel.UserVacationDefinitionModelBuilder builder = new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
                        .userKey(user.getKey())
                        .vacationKindModel(vacationKindModel)
                        .startDate(getStartDateParsed());

                // An end date is stored only for kinds that use one; otherwise the builder is left
                // without it.
                if (vacationKindModel.isValidThrough()) {
                    builder.validThrough(getValidThroughParsed());
                }

                // A kind without a day limit gets a stored limit of 0 rather than the submitted
                // value.
                if (vacationKindModel.isHasDayLimit()) {
                    builder.dayLimit(getDayLimitParsed());
                } else {
                    builder.dayLimit(0);
                }

                UserVacationDefinitionModel model = builder.build();

                vacationManagementService.getUserVacationManager().addVacationDefinitionToUser(model);
            }
            // The redirect carries the kind id so that the target page opens on the kind just
            // edited.
            return getRedirect("VacationManager.ManageVacationDefinitions.jspa?vacationKindId=" + vacationKindModel.getId());
        }
        return SUCCESS;
    }

    @Override
    protected void doValidation() {
        if (getAction() != null && getAction().equalsIgnoreCase(btnAddVal)) {
            vacationKindModel = getVacationKindModelParsed();

            // A blank kind and a kind that does not resolve give different messages; the date and
            // limit checks run only when the kind resolved.
            if (vacationKind == null || vacationKind.trim().isEmpty())
                getErrors().put("vacationKindValidation", i18nHelper.getText("vacationmanager.action.error.vacationkind.not.choosed"));
            else if (getVacationKindModelParsed() == null)
                getErrors().put("vacationKindValidation", i18nHelper.getText("vacationmanager.action.error.vacationkind.invalid"));
            else {
                if (getStartDateParsed() == null)
                    getErrors().put("startDateValidation", i18nHelper.getText("vacationmanager.action.error.startdate.invalid"));

                if (getVacationKindModelParsed().isValidThrough()) {
                    if(getValidThroughParsed() == null)
                        getErrors().put("validThroughValidation", i18nHelper.getText("vacationmanager.action.error.validthrough.invalid"));
                    else if(getStartDateParsed() != null && getValidThroughParsed().before(getStartDateParsed())) {
                        getErrors().put("validThroughValidation", i18nHelper.getText("vacationmanager.action.error.validthrough.before.start.date"));
                    }
                }

                // The length check needs two parsed dates with start on or before the end;
                // otherwise the date errors above already describe the problem.
                if (getVacationKindModelParsed().isValidThrough() && getVacationKindModelParsed().isHasDayLimit()
                        && getStartDateParsed() != null && getValidThroughParsed() != null
                        && getStartDateParsed().compareTo(getValidThroughParsed()) <= 0) {
                    // The boolean result is not used; the method reports through getErrors.
                    validateEntitledDaysNumber();
                }

                // A missing or non-numeric limit is an error only for kinds with a day limit, but
                // a negative number is rejected for every kind.
                if (getVacationKindModelParsed().isHasDayLimit() && getDayLimitParsed() == null)
                    getErrors().put("dayLimitValidation", i18nHelper.getText("vacationmanager.action.error.incorrect.value"));
                else if (getDayLimitParsed() != null && getDayLimitParsed() < 0)
                    getErrors().put("dayLimitValidation", i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));
            }
        }
    }

    /**
     * Rejects a day limit larger than the number of calendar days from start date to valid-through
     * date, both included. Returns false after putting the error under dayLimitValidation.
     */
    private boolean validateEntitledDaysNumber() {
        LocalDate firstDate = DateConverter.stringToLocalDate(startDate);
        LocalDate secondDate = DateConverter.stringToLocalDate(validThrough);

        // The + 1 counts both end dates: the 1st to the 10th of a month gives 9 + 1 = 10 days, so
        // a limit of 11 is rejected and 10 passes.
        long days = ChronoUnit.DAYS.between(firstDate, secondDate) + 1;
        // a non-numeric limit is reported by the day limit check in doValidation
        Integer limit = getDayLimitParsed();
        if (limit != null && limit > days) {
            getErrors().put("dayLimitValidation",
                    i18nHelper.getText("vacationmanager.action.error.day.limit.greater.than.buisness", days));
            return false;
        }
        return true;
    }


    public String getUsersToEdit() {
        return usersToEdit;
    }

    public void setUsersToEdit(String usersToEdit) {
        this.usersToEdit = usersToEdit;
        this.usersToEditList = vacationManagementService.getUsersFromSemicolonDividedString(this.usersToEdit);
    }

    public List<ApplicationUser> getUsersToEditList() {
        return usersToEditList;
    }

    public String getDaysToAdd() {
        return daysToAdd;
    }

    /**
     * Parses "id=value" pairs separated by semicolons; a pair that is not two integers around "="
     * is dropped without an error, and a repeated id keeps its last value. For example,
     * "3=5;x=2;7" gives {3=5}.
     */
    public void setDaysToAdd(String daysToAdd) {
        this.daysToAdd = daysToAdd;
        this.daysToAddMap = new HashMap<>();

        String[] splitData = daysToAdd.split(";");

        for (String data : splitData) {
            try {
                String[] info = data.split("=");

                Integer typeId = Integer.parseInt(info[0]);
                Integer value = Integer.parseInt(info[1]);

                daysToAddMap.put(typeId, value);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads vacationKindModel, so it is usable only after doDefault, doValidation or doExecute has
     * loaded the kind.
     */
    public Integer getPeriodDefinitionValue() {
        if (vacationKindModel.getPeriodDefinition() != null)
            return vacationKindModel.getPeriodDefinition().getValue();

        return null;
    }

    public List<VacationKindModel> getVacationKinds() {
        return vacationManagementService.getVacationKindService().getAll();
    }

    public Integer getEntitledDays(ApplicationUser user, VacationKindModel vacationKind) {
        // Today is passed as both range bounds, so the figure is for the current date only. The
        // two methods below do the same.
        return userVacationDaysService.getAllEntitledDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public Integer getCarryOverDays(ApplicationUser user, VacationKindModel vacationKind) {
        return userVacationDaysService.getAllCarryOverDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public Integer getUsedDays(ApplicationUser user, VacationKindModel vacationKind) {
        return userVacationDaysService.getAllUsedDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public String getVacationKind() {
        return vacationKind;
    }

    public void setVacationKind(String vacationKind) {
        this.vacationKind = vacationKind;
    }

    public String getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = validThrough;
    }

    public String getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(String dayLimit) {
        this.dayLimit = dayLimit;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * A null or non-numeric vacationKind gives null instead of throwing.
     */
    public Integer getVacationKindParsed() {
        try {
            return Integer.parseInt(vacationKind);
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Queries the vacation kind service on every call; null when the id does not parse, and
     * otherwise whatever getById returns.
     */
    public VacationKindModel getVacationKindModelParsed() {
        Integer id = getVacationKindParsed();

        return (id == null) ? null : vacationManagementService.getVacationKindService().getById(id);
    }

    /**
     * Parsing is left to DateConverter; doValidation treats a null result as an invalid date.
     */
    public Date getStartDateParsed() {
        return DateConverter.stringToDate(startDate);
    }

    public Date getValidThroughParsed() {
        return DateConverter.stringToDate(validThrough);
    }

    /**
     * Null when dayLimit is missing or not an integer; doValidation decides whether that is an
     * error.
     */
    public Integer getDayLimitParsed() {
        try {
            return Integer.parseInt(dayLimit);
        } catch (Exception ex) {
            return null;
        }
    }

    public String getIssueTypeId() {
        return issueTypeId;
    }
    public void setIssueTypeId(String issueTypeId) {
        this.issueTypeId = issueTypeId;
    }

    public VacationKindModel getVacationKindModel() { return vacationKindModel; }

    public String getBtnAddVal() {
        return btnAddVal;
    }
}
