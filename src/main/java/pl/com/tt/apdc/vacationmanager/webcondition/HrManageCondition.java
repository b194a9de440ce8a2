/*
 * Web-fragment condition, configured by a groupType module parameter, that shows its item when the
 * configuration allows HR to manage that group. init must run before shouldDisplay because it
 * fills groupType. Anonymous users never see the item.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Map;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class HrManageCondition extends AbstractWebCondition {

    private final ConfigurationService configurationService;

    private VmGroup groupType;

    @Autowired
    public HrManageCondition(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
        final String groupTypeString = params.get("groupType");
        // A missing parameter makes valueOf throw NullPointerException, and an unknown name makes
        // it throw IllegalArgumentException. Both are caught and reported as PluginParseException,
        // so the condition fails to initialise.
        try {
            groupType = VmGroup.valueOf(groupTypeString);
        } catch (Exception ex) {
            throw new PluginParseException("You must specify a valid groupType");
        }
        super.init(params);
    }

    @Override
    public boolean shouldDisplay(@Nullable ApplicationUser user, JiraHelper jiraHelper) {
        if(user == null) return false;
        // Only USERS and SUPERVISORS are tied to configuration flags; any other group type, such
        // as HR, falls through to false. The user's own group membership is not checked here.
        if (groupType == VmGroup.USERS && configurationService.getConfiguration().getCanHrManageUsers()) return true;
        if (groupType == VmGroup.SUPERVISORS && configurationService.getConfiguration().getCanHrManageSupervisors()) return true;
        return false;
    }
}
