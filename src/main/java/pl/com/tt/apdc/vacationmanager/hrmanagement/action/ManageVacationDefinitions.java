/*
 * HR-only web action for managing which users take part in vacation tracking and what vacation
 * definitions they hold. Request state sits in mutable fields with getters and setters, and the do
 * methods read those fields. So vacationKindId, userToAdd, dayLimit and the date strings must be
 * set before the matching do method runs. doDetails forwards to a recurring or one-time details
 * page, doAddUser puts a user into the USERS group, and doAddUserVacationDefinition builds a
 * definition from the fields. The remaining getters feed the view with users, vacation kinds,
 * issue types and today's day counts per user and kind.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;

@Scanned
public class ManageVacationDefinitions extends ActionSupport {

    private final VacationManagementService vacationManagementService;
    private final UserManagementService userManagementService;
    private final UserVacationDaysService userVacationDaysService;
    private String vacationTypeToAdd;
    private String issueTypeToAdd;
    private String userToAdd;
    /**
     * Parsed as an integer in doDetails but compared as text with issue type ids in
     * doAddUserVacationDefinition, so its meaning depends on which action reads it.
     */
    private String vacationKindId;
    private Integer dayLimit;
    /**
     * startDate and validThrough hold dates as yyyy-MM-dd text and are parsed only when a
     * definition is built.
     */
    private String startDate;
    private String validThrough;

    @Autowired
    public ManageVacationDefinitions(UserManagementService userManagementService,
                                     VacationManagementService vacationManagementService,
                                     UserVacationDaysService userVacationDaysService) {
        this.vacationManagementService = vacationManagementService;
        this.userManagementService = userManagementService;
        this.userVacationDaysService = userVacationDaysService;
    }

    @Override
    public boolean hasPermissionsToView() {
        // Viewing is limited to members of the HR group.
        return isLoggedUserInGroup(VmGroup.HR);
    }

    public String doDetails() throws Exception {
        // Integer.valueOf throws NumberFormatException when vacationKindId is null or not a whole
        // number, so this action needs a numeric id.
        VacationKindModel providedKind = vacationManagementService.getVacationKindService().getById(Integer.valueOf(vacationKindId));
        // Recurring and one-time kinds each redirect to their own details page, with the kind and
        // user passed as query parameters. Any other kind type returns SUCCESS without
        // redirecting.
        if (providedKind.getVacationKindType() == VacationKindType.RECURRING) {
            return getRedirect("VacationManager.DetailsRecurringVacation!default.jspa?vacationKindId=" + vacationKindId + "&userId=" + userToAdd);
        } else if (providedKind.getVacationKindType() == VacationKindType.ONE_TIME) {
            return getRedirect("VacationManager.DetailsOneTimeVacation!default.jspa?vacationKindId=" + vacationKindId + "&userId=" + userToAdd);
        } else {
            return SUCCESS;
        }
    }

    public String doAddUser() {
        ApplicationUser user = vacationManagementService.getUserManager().getUserByKey(userToAdd);
        // The boolean from addUserToGroup picks the result: true gives SUCCESS and false gives
        // ERROR.
        if (userManagementService.addUserToGroup(user, VmGroup.USERS)) {
            return SUCCESS;
        } else {
            return ERROR;
        }
    }

    /**
     * Matches vacationKindId against each kind's whole issue type id. With no match the model stays
     * null and is still passed on to addVacationDefinitionToUser.
     */
    public String doAddUserVacationDefinition() {
        UserVacationDefinitionModel userVacationDefinitionModel = null;
        // The loop does not stop at the first match, so if several kinds share the id the last one
        // wins.
        for (VacationKindModel model : getVacationKinds()) {
            if (model.getIssueTypeId().equals(vacationKindId)) {
                // The user is looked up by key again for each match, and an unparseable or absent
                // date reaches the builder as null.
                userVacationDefinitionModel = new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
                        .userKey(vacationManagementService.getUserManager().getUserByKey(userToAdd).getKey())
                        .dayLimit(dayLimit)
                        .startDate(stringToDate(startDate, "yyyy-MM-dd"))
                        .validThrough(stringToDate(validThrough, "yyyy-MM-dd"))
                        .vacationKindModel(model).build();
            }
        }
        vacationManagementService.getUserVacationManager().addVacationDefinitionToUser(userVacationDefinitionModel);
        return SUCCESS;
    }

    private Boolean checkBoxToBoolean(String checkBoxResult) {
        // Any text containing "on" counts as checked, for example "on" but also "none". A null
        // argument throws NullPointerException.
        if(checkBoxResult.contains("on")){
            return true;
        } else {
            return false;
        }
    }

    private Date stringToDate(String dateString, String dateFormat){
        // a missing date stays unset
        if (dateString == null) {
            return null;
        }
        // A new formatter is made per call. SimpleDateFormat is lenient by default and uses the
        // default time zone, so "2024-13-01" rolls over to 2025-01-01 instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        try {
            return formatter.parse(dateString);
        } catch (ParseException e) {
            // Parse failures are printed and turned into null, so callers never see a
            // ParseException.
            e.printStackTrace();
            return null;
        }
    }

    public Boolean checkIfHasDefinitions(Integer vacationKindId, String user) {
        // True when at least one definition exists for the user key and kind id; an empty list
        // gives false.
        return vacationManagementService.getUserVacationDefinitionService()
                .getByUserKeyAndVacationKind(user,vacationKindId).size()>0;
    }

    public List<ApplicationUser> getUsers() {
        return userManagementService.getVacationUsersInGroup(VmGroup.USERS);
    }

    public String getUserToAdd() {
        return userToAdd;
    }

    public void setUserToAdd(String userToAdd) {
        this.userToAdd = userToAdd;
    }

    public String getVacationTypeToAdd() {
        return vacationTypeToAdd;
    }

    public void setVacationTypeToAdd(String vacationTypeToAdd) {
        this.vacationTypeToAdd = vacationTypeToAdd;
    }

    public String getIssueTypeToAdd() {
        return issueTypeToAdd;
    }

    public void setIssueTypeToAdd(String issueTypeToAdd) {
        this.issueTypeToAdd = issueTypeToAdd;
    }

    public Collection<IssueType> getIssueTypes() {
        // Issue types come from the project whose key is stored in the plugin configuration.
        return getProjectManager().getProjectByCurrentKey(configurationService.getConfiguration().getProjectKey()).getIssueTypes();
    }

    public Integer getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(Integer dayLimit) {
        this.dayLimit = dayLimit;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = validThrough;
    }

    public List<VacationKindModel> getVacationKinds() {
        return vacationManagementService.getVacationKindService().getAll();
    }

    public Integer getEntitledDays(ApplicationUser user, VacationKindModel vacationKind) {
        // Today's date is both the start and end of the queried range, so each value reflects the
        // situation on the day the page is rendered.
        return userVacationDaysService.getAllEntitledDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public Integer getCarryOverDays(ApplicationUser user, VacationKindModel vacationKind) {
        return userVacationDaysService.getAllCarryOverDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public Integer getUsedDays(ApplicationUser user, VacationKindModel vacationKind) {
        return userVacationDaysService.getAllUsedDays(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public Boolean getHasAnyInstance(ApplicationUser user, VacationKindModel vacationKind) {
        // Uses the same today-only range as the day counts above.
        return vacationManagementService.getUserVacationService().isThereAnyVacationInstance(user, vacationKind, LocalDate.now(), LocalDate.now());
    }

    public String getVacationKindId() {
        return vacationKindId;
    }

    public void setVacationKindId(String vacationKindId) {
        this.vacationKindId = vacationKindId;
    }

    @Override
    public boolean isLoggedUserInGroup(String group) {
        // The group text must match a VmGroup constant name exactly, or valueOf throws
        // IllegalArgumentException.
        return userManagementService.isUserInGroup(getLoggedInUser(), VmGroup.valueOf(group));
    }

}
