/*
 * Lets HR manage the members of one vacation group, the users group unless a subclass sets
 * another: adding several users at once, removing one, and assigning a holiday scheme to one user.
 * setUserNames splits the submitted name text into a list; validate checks the inputs for the
 * requested action, and doExecute then carries it out. Each handled action clears the name field
 * and returns success. Adding and removing are checked and run only when hasPermissionsToEdit
 * holds, while scheme assignment needs only a matching action. Requests with no action, or an
 * unhandled one, fall through to the parent.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

import webwork.action.ResultException;

@Scanned
public class ManageUsers extends ActionSupport {

	public static final String ACTION_ADD_USER = "add-user";
	public static final String ACTION_REMOVE_USER = "remove-user";
	public static final String ACTION_ASSIGN_HOLIDAY_SCHEME = "assign-holiday-scheme";
	/**
	 * Group that add, remove and list operations apply to; set by the constructor and replaced by
	 * subclasses through setGroup.
	 */
	private VmGroup group;
	private final I18nHelper i18nHelper;
	private final UserManagementService userManagementService;
	private final VacmanUserService vacmanUserService;
	private final HolidaySchemeService holidaySchemeService;
	private final WorkweekSchemeService workweekSchemeService;
	/**
	 * Raw input: a comma-separated list for adding, or exactly one user name for removing or
	 * assigning a scheme, since getUserObject looks up the whole string.
	 */
	private String userNames;
	private List<String> userNamesList = new LinkedList<>();
	private Integer holidaySchemeId;
	private String successMessage;

	@Autowired
	public ManageUsers(@ComponentImport I18nHelper i18nHelper, UserManagementService userManagementService,
			VacmanUserService vacmanUserService, HolidaySchemeService holidaySchemeService,
			WorkweekSchemeService workweekSchemeService) {

		this.i18nHelper = i18nHelper;
		this.userManagementService = userManagementService;
		this.vacmanUserService = vacmanUserService;
		this.holidaySchemeService = holidaySchemeService;
		this.workweekSchemeService = workweekSchemeService;

		this.setGroup(VmGroup.USERS);
	}

	protected void setGroup(VmGroup group) {
		this.group = group;
	}

	@Override
	public boolean hasPermissionsToView() {
		return isLoggedUserInGroup(VmGroup.HR);
	}

	public boolean hasPermissionsToEdit() {
		// Editing requires both HR membership and the configuration switch allowing HR to manage
		// users.
		return isLoggedUserInGroup(VmGroup.HR) && configurationService.getConfiguration().getCanHrManageUsers();
	}

	@Override
	public String doExecute() throws Exception {

		if (this.getAction() != null) {

			if (hasPermissionsToEdit()) {
				switch (this.getAction()) {
				case ACTION_ADD_USER:
					List<ApplicationUser> usersAdded = userManagementService.addUsersToGroup(
							userNamesList.stream().map(name -> getUserManager().getUserByName(name))
									.collect(Collectors.toList()),
							group);

					successMessage = i18nHelper.getText("vacationamanger.action.manage.users.success.added",
							usersAdded.stream().map(user -> user.getName()).collect(Collectors.joining(", ")));

					// A size mismatch means some names were not added. Those names go into an
					// error while the success message still names the added ones; for input a, b,
					// c with only a and c added, the message shows a, c and the error shows b.
					if (usersAdded.size() != userNamesList.size()) {
						List<String> usersNamesAdded = usersAdded.stream().map(user -> user.getName())
								.collect(Collectors.toList());
						this.getErrors().put("error", i18nHelper.getText("vacationmanager.error.manage.add.users",
								userNamesList.stream().filter(name -> !usersNamesAdded.contains(name))
										.collect(Collectors.joining(", "))));
					}

					// Clears the input so the form is empty after the action.
					userNames = "";
					return "success";
				case ACTION_REMOVE_USER:
					// getUserObject().get() throws if the input matches no user; the boolean
					// result chooses between the success and error message.
					if (userManagementService.removeUserFromGroup(this.getUserObject().get(), group)) {
						successMessage = i18nHelper.getText("vacationamanger.action.manage.users.success.removed",
								this.getUserObject().get().getName());
					} else {
						this.getErrors().put("error", i18nHelper.getText("vacationmanager.error.manage.remove.user",
								this.getUserObject().map(user -> user.getName()).orElse(userNames)));
					}
					userNames = "";
					return "success";
				}
			}

			switch (this.getAction()) {
			case ACTION_ASSIGN_HOLIDAY_SCHEME:
				// Reads the user's current record and builds an updated copy with only the holiday
				// scheme replaced; an empty result from update is reported as an error naming the
				// user and the scheme id.
				VacmanUserModel vacmanUser = vacmanUserService.getByUser(this.getUserObject().get());
				HolidaySchemeModel newHolidayScheme = holidaySchemeService.getById(this.getHolidaySchemeId()).get();

				if (vacmanUserService
						.update(VacmanUserModel.builder(vacmanUser).holidayScheme(newHolidayScheme).build()).isPresent()) {
					successMessage = i18nHelper.getText(
							"vacationamanger.action.manage.users.success.assign.holiday.scheme",
							newHolidayScheme.getName(), vacmanUser.getUser().getName());
				} else {
					this.getErrors().put("error",
							i18nHelper.getText(
									"vacationamanger.action.manage.users.error.assign.holiday.scheme.cannot.update",
									vacmanUser.getUser().getName(), this.getHolidaySchemeId().toString()));
				}
				userNames = "";
				return "success";
			}

		}

		return super.doExecute();
	}

	@Override
	protected void validate() throws ResultException {

		if (this.getAction() != null) {

			if (hasPermissionsToEdit()) {
				switch (this.getAction()) {
				case ACTION_ADD_USER:
					// Blank or whitespace-only input is reported; otherwise each listed name
					// without a matching user is joined into one message.
					if (userNames == null || userNames.trim().length() <= 0) {
						this.getErrors().put("error",
								i18nHelper.getText("vacationmanager.error.manage.add.user.not.entered"));
					} else {
						String incorrectUserNames = userNamesList.stream()
								.filter(userName -> getUserManager().getUserByName(userName) == null)
								.collect(Collectors.joining(", "));

						if (incorrectUserNames != null && incorrectUserNames.length() > 0) {
							this.getErrors().put("error", i18nHelper
									.getText("vacationmanager.error.manage.add.user.not.exist", incorrectUserNames));
						}
					}

					break;

				case ACTION_REMOVE_USER:
					// Removal works on one user found by the whole input text.
					if (!this.getUserObject().isPresent()) {
						this.getErrors().put("error", i18nHelper
								.getText("vacationmanager.error.manage.remove.user.not.exist", this.userNames));
					}
					break;
				}
			}

			// These checks run regardless of edit permission. All errors share the key error, so
			// when both user and scheme are invalid, the later scheme message replaces the user
			// message.
			switch (this.getAction()) {
			case ACTION_ASSIGN_HOLIDAY_SCHEME:
				if (!this.getUserObject().isPresent()) {
					this.getErrors().put("error",
							i18nHelper.getText("vacationamanger.action.manage.users.error.assign.holiday.scheme.no.user"));
				}
				if (this.getHolidaySchemeId() == null) {
					this.getErrors().put("error",
							i18nHelper.getText("vacationamanger.action.manage.users.error.assign.holiday.scheme.invalid.id"));
				} else if (!holidaySchemeService.getById(this.getHolidaySchemeId()).isPresent()) {
					this.getErrors().put("error", i18nHelper.getText(
							"vacationamanger.action.manage.users.error.assign.holiday.scheme.no.calendar",
							this.getHolidaySchemeId()));
				}
				break;

			}

		}

		super.validate();
	}

	public List<ApplicationUser> getUsers() {
		return userManagementService.getVacationUsersInGroup(group);
	}

	public List<VacmanUserModel> getVacmanUsers() {
		return vacmanUserService.getAll();
	}

	public List<HolidaySchemeModel> getHolidaySchemes() {
		return holidaySchemeService.getAll();
	}

	public List<WorkweekSchemeModel> getWorkweekSchemes() {
		return workweekSchemeService.getAll();
	}

	public String getUserNames() {
		return userNames;
	}

	public void setUserNames(String userNames) {
		this.userNames = userNames;
		// Splits on commas and trims each part, so a, b becomes the names a and b; an empty input
		// gives one empty entry. The list is rebuilt on every call.
		String[] usersArray = userNames.split(",");
		userNamesList = new LinkedList<>();
		for (String userName : usersArray) {
			userNamesList.add(userName.trim());
		}
	}

	/**
	 * Looks up the full, untrimmed userNames text as one name; empty when no user has that name.
	 */
	public Optional<ApplicationUser> getUserObject() {
		ApplicationUser user = getUserManager().getUserByName(userNames);
		if (user != null) {
			return Optional.of(user);
		}
		return Optional.empty();
	}

	public Integer getHolidaySchemeId() {
		return holidaySchemeId;
	}

	public void setHolidaySchemeId(Integer holidaySchemeId) {
		this.holidaySchemeId = holidaySchemeId;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	/**
	 * Configured name of the users group; ManageSupervisors overrides this for its own group.
	 */
	public String getGroupName() {
		return getConfigurationService().getConfiguration().getGroupName(VmGroup.USERS);
	}

}
