/*
 * Reuses the Statistics action with the same two services and changes only who may view it:
 * members of the VmGroup.USERS group.
 */
package pl.com.tt.apdc.vacationmanager.usermanagement.action;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.action.Statistics;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;

public class StatisticsPersonal extends Statistics {

	@Autowired
	public StatisticsPersonal(UserManagementService userManagementService,
			VacationManagementService vacationManagementService) {
		super(userManagementService, vacationManagementService);
	}

	@Override
	public boolean hasPermissionsToView() {
		// The parent's permission rule is replaced rather than extended, because super is not
		// called. Membership in USERS alone decides access.
		return isLoggedUserInGroup(VmGroup.USERS);
	}

}
