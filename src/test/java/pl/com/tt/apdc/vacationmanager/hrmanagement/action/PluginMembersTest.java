/*
 * HR's pages of the plugin's members: adding and removing users of the users and supervisors
 * groups and assigning a user a holiday scheme, called behind the licence check as HR of the
 * configured plugin (which lets HR manage both groups).
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.user.ApplicationUser;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;

import standin.host.UserDirectory;

import webwork.action.ResultException;

public class PluginMembersTest {

    private HostFixture fixture;
    private UserManagementService members;

    /**
     * The wizard runs as admin, then the tests act as "hr". members is used only to read group
     * membership after each action.
     */
    @Before
    public void setUp() throws Exception {
        fixture = new HostFixture();
        fixture.configure();
        fixture.login("hr");
        members = fixture.getBean(UserManagementService.class);
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void addsSeveralSupervisorsAndRemovesAUser() throws Exception {
        // ManageSupervisors is held as a ManageUsers, so it takes the same action constants and
        // setters and acts on the supervisors group.
        ManageUsers supervisors = fixture.create(ManageSupervisors.class);
        supervisors.setAction(ManageUsers.ACTION_ADD_USER);
        // One comma-separated field names two users; the space after the comma does not stop
        // "admin" from being found.
        supervisors.setUserNames("employee, admin");
        // validate() runs before doExecute, as the host would run it, and would throw a
        // ResultException if a name were unknown.
        supervisors.validate();
        assertEquals("success", supervisors.doExecute());
        assertEquals("Added to the group: employee, admin", supervisors.getSuccessMessage());
        assertTrue(members.isUserInGroup(user("employee"), VmGroup.SUPERVISORS));
        assertTrue(members.isUserInGroup(user("admin"), VmGroup.SUPERVISORS));

        // The plain ManageUsers acts on the users group: removing employee there leaves the
        // supervisors membership added above.
        ManageUsers users = fixture.create(ManageUsers.class);
        users.setAction(ManageUsers.ACTION_REMOVE_USER);
        users.setUserNames("employee");
        users.validate();
        assertEquals("success", users.doExecute());
        assertEquals("employee was removed from the group.", users.getSuccessMessage());
        assertFalse(members.isUserInGroup(user("employee"), VmGroup.USERS));
        assertTrue(members.isUserInGroup(user("employee"), VmGroup.SUPERVISORS));
    }

    @Test
    public void anUnknownUserGivesItsMessage() throws Exception {
        ManageUsers users = fixture.create(ManageUsers.class);
        users.setAction(ManageUsers.ACTION_ADD_USER);
        // One known and one unknown name: validate() stops with the "input" result, names only the
        // unknown user, and admin is not added either.
        users.setUserNames("admin, nobody");
        try {
            users.validate();
            fail();
        } catch (ResultException e) {
            assertEquals("input", e.getResult());
        }
        assertEquals("There are no users of these names: nobody", users.getErrors().get("error"));
        assertFalse(members.isUserInGroup(user("admin"), VmGroup.USERS));
    }

    @Test
    public void assignsAHolidaySchemeToOneUser() throws Exception {
        // A new scheme besides the default one, so the assignment visibly differs from what users
        // get by default.
        HolidaySchemeModel scheme = fixture.getBean(HolidaySchemeManagerService.class)
                .create(HolidaySchemeModel.builder().name("Office abroad").build());
        ManageUsers users = fixture.create(ManageUsers.class);
        users.setAction(ManageUsers.ACTION_ASSIGN_HOLIDAY_SCHEME);
        users.setUserNames("employee");
        users.setHolidaySchemeId(scheme.getId());
        // The scheme id is set before validate(), which checks the whole request before doExecute
        // applies it.
        users.validate();
        assertEquals("success", users.doExecute());
        assertEquals("The holiday scheme Office abroad was assigned to employee.", users.getSuccessMessage());

        VacmanUserService vacmanUsers = fixture.getBean(VacmanUserService.class);
        // Only the named user gets the new scheme; "supervisor" keeps the configuration's default
        // scheme.
        assertEquals("Office abroad", vacmanUsers.getByUser(user("employee")).getHolidayScheme().getName());
        Integer defaultScheme = fixture.getBean(ConfigurationService.class).getConfiguration().getDefaultHolidaySchemeId();
        assertEquals(defaultScheme, vacmanUsers.getByUser(user("supervisor")).getHolidayScheme().getId());
    }

    /**
     * Looks the user up in the host's user directory by name.
     */
    private ApplicationUser user(String name) {
        return fixture.getBean(UserDirectory.class).getUserByName(name);
    }
}
