/*
 * Web-fragment condition that shows its item only to a logged-in user who belongs to the vacation
 * group named by the module's groupType parameter, as UserManagementService decides.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;

@Scanned
public class UserInGroupCondition extends AbstractWebCondition {

    private final UserManagementService userManagementService;

    private VmGroup groupType;

    @Inject
    public UserInGroupCondition(UserManagementService userManagementService) {
        this.userManagementService = userManagementService;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
        // Parsed the same way as in HrManageCondition: a missing or unrecognised groupType ends
        // init with PluginParseException, so after a successful init groupType is always set.
        final String groupTypeString = params.get("groupType");
        try {
            groupType = VmGroup.valueOf(groupTypeString);
        } catch (Exception ex) {
            throw new PluginParseException("You must specify a valid groupType");
        }
        super.init(params);
    }

    @Override
    public boolean shouldDisplay(@Nullable ApplicationUser user, JiraHelper jiraHelper) {
        // The null check short-circuits first, so anonymous requests never reach the group
        // service.
        return user != null && userManagementService.isUserInGroup(user, groupType);
    }
}
