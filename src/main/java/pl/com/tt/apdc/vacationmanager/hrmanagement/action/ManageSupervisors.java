/*
 * Runs its parent's user-management flows against the supervisors group instead of the users
 * group. Viewing needs HR membership, and adding or removing supervisors also needs the
 * configuration switch that lets HR manage supervisors.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@Scanned
public class ManageSupervisors extends ManageUsers {
	@Autowired
	public ManageSupervisors(@ComponentImport I18nHelper i18nHelper, UserManagementService userManagementService,
			VacmanUserService vacmanUserService, HolidaySchemeService holidaySchemeService,
			WorkweekSchemeService workweekSchemeService) {

		super(i18nHelper, userManagementService, vacmanUserService, holidaySchemeService, workweekSchemeService);

		// Must follow the parent constructor, which sets the users group, so every add, remove and
		// list call targets supervisors.
		this.setGroup(VmGroup.SUPERVISORS);
	}

	@Override
	public boolean hasPermissionsToView() {
		return isLoggedUserInGroup(VmGroup.HR);
	}

	@Override
	public boolean hasPermissionsToEdit() {
		return isLoggedUserInGroup(VmGroup.HR) && configurationService.getConfiguration().getCanHrManageSupervisors();
	}

	/**
	 * Configured display name of the supervisors group, replacing the parent's users group name.
	 */
	public String getGroupName() {
		return getConfigurationService().getConfiguration().getGroupName(VmGroup.SUPERVISORS);
	}

}
