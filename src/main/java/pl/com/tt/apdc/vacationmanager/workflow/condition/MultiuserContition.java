/*
 * Workflow condition that lets the logged-in user take a transition if they match any role or
 * group ticked in the condition's args. passesCondition reads the string args written by
 * MultiuserConditionFactory and maps the stored group enum names to their configured Jira group
 * names. It then ORs the role checks against the issue in the workflow context. The ADMIN entry is
 * handled apart, as a check of the global administer permission instead of group membership.
 */
package pl.com.tt.apdc.vacationmanager.workflow.condition;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Component
public class MultiuserContition implements Condition{

    private final GroupManager groupManager;
    private final JiraAuthenticationContext authenticationContext;
    private final ConfigurationService configurationService;
    private final GlobalPermissionManager globalPermissionManager;

    @Autowired
    public MultiuserContition(GroupManager groupManager, JiraAuthenticationContext authenticationContext, ConfigurationService configurationService, GlobalPermissionManager globalPermissionManager) {
        this.groupManager = groupManager;
        this.authenticationContext = authenticationContext;
        this.configurationService = configurationService;
        this.globalPermissionManager = globalPermissionManager;
    }

    public boolean passesCondition(Map context, Map params, PropertySet ps) throws WorkflowException {

        ConfigurationModel config = configurationService.getConfiguration();

        // A missing arg gives null, and Boolean.valueOf(null) is false, so a role that was never
        // stored is never granted.
        Boolean supervisor = Boolean.valueOf((String) params.get("supervisor"));
        Boolean reporter = Boolean.valueOf((String) params.get("reporter"));
        Boolean creator = Boolean.valueOf((String) params.get("creator"));
        Boolean assignee = Boolean.valueOf((String) params.get("assignee"));

        Boolean admin = false;

        List<String> groupNames = new LinkedList<>();

        // Requires the "group" arg to be present, because handleStringTable calls methods on the
        // string it is given.
        for(String enumName : handleStringTable((String) params.get("group"))){
            VmGroup userGroup = VmGroup.valueOf(enumName);
            // ADMIN is checked through the global permission later, so it is left out of the
            // group-name list.
            if(userGroup == VmGroup.ADMIN){
                admin = true;
                continue;
            }
            // Every other selected group is matched by the Jira group name configured for it in
            // the plugin configuration.
            groupNames.add(config.getGroupName(userGroup));
        }

        // An anonymous visitor never passes. This assumes an "issue" entry in the context; if it
        // is null, a NullPointerException is thrown below.
        ApplicationUser loggedInUser = authenticationContext.getLoggedInUser();
        if (loggedInUser == null) {
            return false;
        }
        Issue issue = (Issue) context.get("issue");

        // The supervisor comes from the configured supervisor custom field; it stays null when
        // that field is empty, and equals(null) is false, so the supervisor role then never
        // matches.
        CustomField supervisorCf = config.getField(VmField.SUPERVISOR);
        ApplicationUser supervisorFromCf = null;
        if (issue.getCustomFieldValue(supervisorCf) != null){
            supervisorFromCf = (ApplicationUser) issue.getCustomFieldValue(supervisorCf);
        }

        // One match is enough. Each role term pairs an identity check with its flag, while the
        // group term needs no flag because an empty groupNames list is always disjoint. Example:
        // assignee ticked and the user is the assignee gives true even with no groups selected.
        if ((loggedInUser.equals(issue.getReporter()) && reporter) ||
                (loggedInUser.equals(supervisorFromCf) && supervisor) ||
                (loggedInUser.equals(issue.getCreator()) && creator) ||
                (loggedInUser.equals(issue.getAssignee()) && assignee) ||
                (globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, loggedInUser) && admin) ||
                (!Collections.disjoint(groupManager.getGroupNamesForUser(loggedInUser), groupNames))){

            return true;
        } else{
            return false;
        }
    }

    private List<String> handleStringTable(String table){
        List<String> stringList = new LinkedList<>();
        table = table.replace("[", "").replace("]", "");
        String[] splitted = table.split(",");

        for(String s : splitted){
            if(!s.isEmpty()) {
                stringList.add(s.trim());
            }
        }

        return stringList;
    }
}
