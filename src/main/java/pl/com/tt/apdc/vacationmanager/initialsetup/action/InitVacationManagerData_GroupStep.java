/*
 * Wizard step that collects the names of three existing groups: users, supervisors and HR.
 * doDefault refills the fields from the shared form context, so a user returning from a later step
 * sees the earlier input. doValidation checks the names, and doExecute stores them in the context
 * and moves to the issue type step, or handles cancel and back. Every step is tied together by the
 * formId passed along in the redirect URLs.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import webwork.action.ActionContext;

@Scanned
public class InitVacationManagerData_GroupStep extends InitVacationManagerDataFormSupport {

    private String groupUsers;
    private String groupSupervisors;
    private String groupHr;

    private final I18nHelper i18nHelper;
    private final GroupManager groupManager;

    @Autowired
    public InitVacationManagerData_GroupStep(@ComponentImport I18nHelper i18nHelper, @ComponentImport GroupManager groupManager) {
        this.i18nHelper = i18nHelper;
        this.groupManager = groupManager;
    }

    @Override
    protected void doValidation() {
        // A missing context means an expired session or an unknown formId. This adds a general
        // error but, unlike doDefault, does not stop the group checks.
        if (!hasFormContext()) {
            this.getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.no.user.session"));
        }

        // A null action counts as next, so a submit without a button value is validated like next;
        // cancel and back skip the group checks.
        if (this.getAction() == null || (this.getAction() != null && this.getAction().equalsIgnoreCase(nextBtnVal))) {
            String error = null;
            // Each field's error goes under its own key, so the form can show it beside that
            // input.
            if ((error = validateGroupName(groupUsers, i18nHelper.getText("vacationmanager.action.init.groups.users"))) != null) {
                    this.getErrors().put("groupUsers", error);
            }
            if ((error = validateGroupName(groupSupervisors, i18nHelper.getText("vacationmanager.action.init.groups.supervisors"))) != null) {
                this.getErrors().put("groupSupervisors", error);
            }
            if ((error = validateGroupName(groupHr, i18nHelper.getText("vacationmanager.action.init.groups.hr"))) != null) {
                this.getErrors().put("groupHr", error);
            }
        }
    }

    @Override
    public String doDefault() throws Exception {
        // Returns the error view instead of the form when the session no longer holds this form's
        // data.
        if (!hasFormContext()) {
            this.getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.no.user.session"));
            return "error";
        }
        if (getFormContext().get("groupUsers") != null) {
            groupUsers = (String) this.getFormContext().get("groupUsers");
        }
        if (getFormContext().get("groupSupervisors") != null) {
            groupSupervisors = (String) this.getFormContext().get("groupSupervisors");
        }
        if (getFormContext().get("groupHr") != null) {
            groupHr = (String) this.getFormContext().get("groupHr");
        }
        return "input";
    }

    @Override
    protected String doExecute() throws Exception {
        // In the WebWork action lifecycle doExecute runs only when validation left no errors, so
        // the values saved here passed the group checks.
        if (this.getAction() == null || (this.getAction() != null && this.getAction().equalsIgnoreCase(nextBtnVal))) {
            getFormContext().put("groupUsers", groupUsers);
            getFormContext().put("groupSupervisors", groupSupervisors);
            getFormContext().put("groupHr", groupHr);
            return getRedirect("/secure/VacationManager.InitIssueType!default.jspa?formId=" + getFormId());
        } else if (this.getAction() != null && this.getAction().equalsIgnoreCase(cancelBtnVal)) {
            // The referer is read before the session entry is removed; getReferer goes through
            // getFormContext, which after removal could create an empty map and return null.
            String referer = getReferer();
            Map<String, Object> sessionMap = ActionContext.getSession();
            sessionMap.remove("formContext_" + getFormId());
            return getRedirect(referer);
        } else if (this.getAction() != null && this.getAction().equalsIgnoreCase(backBtnVal)) {
            return getRedirect("/secure/VacationManager.InitProject!default.jspa?formId=" + getFormId());
        } else {
            // Any other action value returns the "none" result without redirecting.
            return "none";
        }
    }

    /**
     * Having groupName checks if group with this name exists, else returns info about error.
     * Returns null when the group name is valid.
     */
    private String validateGroupName(String groupName, String groupTypeName) {
        // A blank name yields the group type label followed by the not-empty message. A non-blank
        // name is passed to groupExists as entered, without trimming.
        if (groupName == null || groupName.trim().isEmpty()) {
            return groupTypeName + " " + i18nHelper.getText("vacationmanager.action.error.init.group.not.empty");
        } else if (!groupManager.groupExists(groupName)) {
            return i18nHelper.getText("vacationmanager.action.error.init.group.not.exists",groupName);
        }
        return null;
    }

    public String getGroupUsers() {
        return groupUsers;
    }

    public void setGroupUsers(String groupUsers) {
        this.groupUsers = groupUsers;
    }

    public String getGroupSupervisors() {
        return groupSupervisors;
    }

    public void setGroupSupervisors(String groupSupervisors) {
        this.groupSupervisors = groupSupervisors;
    }

    public String getGroupHr() {
        return groupHr;
    }

    public void setGroupHr(String groupHr) {
        this.groupHr = groupHr;
    }
}
