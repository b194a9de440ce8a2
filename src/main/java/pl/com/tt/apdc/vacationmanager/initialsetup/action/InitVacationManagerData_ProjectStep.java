/*
 * First wizard step: collects the project's name, key, description, lead (a user name) and type.
 * doDefault starts the form (formId and session map, through the base class) and refills the
 * fields from it; doValidation checks the entries on next, and doExecute stores them in the form
 * context under the InitSetupConstants keys and moves to the group step, or handles cancel.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.initialsetup.util.InitSetupConstants;

/**
 * The five String fields are bound to the form through their getters and setters. Between
 * requests, their values live only in the form context kept by the base class under formId.
 */
@Scanned
public class InitVacationManagerData_ProjectStep extends InitVacationManagerDataFormSupport {

    private String projectName;
    private String projectKey;
    private String projectDescription;
    private String lead;
    private String projectTypeKey;

    private final I18nHelper i18nHelper;
    /**
     * Used only to reject a project key that is already taken.
     */
    private final ProjectManager projectManager;
    /**
     * Used only to check that the lead is an existing user name.
     */
    private final UserManager userManager;

    @Autowired
    public InitVacationManagerData_ProjectStep(@ComponentImport I18nHelper i18nHelper,
                                               @ComponentImport ProjectManager projectManager,
                                               @ComponentImport UserManager userManager) {
        this.i18nHelper = i18nHelper;
        this.projectManager = projectManager;
        this.userManager = userManager;
    }

    @Override
    public String doDefault() throws Exception {
        // Must run first: it sets up the form context that is read below.
        super.doDefault();
        Map<String, Object> formContext = getFormContext();
        // A value stored by an earlier doExecute replaces the bound field. A missing key leaves
        // whatever the request bound.
        if (formContext.get(InitSetupConstants.projectNameField) != null) {
            projectName = (String) formContext.get(InitSetupConstants.projectNameField);
        }
        if (formContext.get(InitSetupConstants.projectKeyField) != null) {
            projectKey = (String) formContext.get(InitSetupConstants.projectKeyField);
        }
        if (formContext.get(InitSetupConstants.projectDescriptionField) != null) {
            projectDescription = (String) formContext.get(InitSetupConstants.projectDescriptionField);
        }
        // With no stored lead, the default is the logged-in user's name. With neither, lead keeps
        // its bound value, which may be null.
        if (formContext.get(InitSetupConstants.projectLeadField) != null) {
            lead = (String) formContext.get(InitSetupConstants.projectLeadField);
        } else if (getLoggedInUser() != null) {
            lead = getLoggedInUser().getName();
        }
        // Unlike the other fields, the type key always ends up with a value: the stored one or
        // InitSetupConstants.projectTypeKey.
        if (formContext.get(InitSetupConstants.projectTypeKeyField) != null) {
            projectTypeKey = (String) formContext.get(InitSetupConstants.projectTypeKeyField);
        } else {
            projectTypeKey = InitSetupConstants.projectTypeKey;
        }
        return "input";
    }

    @Override
    protected void doValidation() {
        // A missing form context is reported, but the field checks below still run.
        if (!hasFormContext()) {
            this.getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.no.user.session"));
        }

        // Field checks run only for next, or when no action was sent. Cancel passes validation
        // even with empty fields, so the user can leave the wizard.
        if (this.getAction() == null || this.getAction().equalsIgnoreCase(nextBtnVal)) {
            if (projectName == null || projectName.trim().isEmpty()) {
                this.getErrors().put("projectName", i18nHelper.getText("vacationmanager.action.error.init.project.name.empty"));
            }
            if (projectKey == null || projectKey.trim().isEmpty()) {
                this.getErrors().put("projectKey", i18nHelper.getText("vacationmanager.action.error.init.project.key.empty"));
            } else if (projectManager.getProjectByCurrentKey(projectKey) != null) {
                this.getErrors().put("projectKey", i18nHelper.getText("vacationmanager.action.error.init.project.key.exists", projectKey));
            }
            if (lead == null || lead.trim().isEmpty()) {
                this.getErrors().put("lead", i18nHelper.getText("vacationmanager.action.error.init.project.lead.empty"));
            } else {
                // The lead must match a user name. Unlike getUsersFromSemicolonDividedString,
                // there is no fallback to the user key.
                ApplicationUser leadUser = userManager.getUserByName(lead);
                if (leadUser == null) {
                    this.getErrors().put("lead", i18nHelper.getText("vacationmanager.action.error.init.project.lead.not.exists", lead));
                }
            }
        }
    }

    @Override
    protected String doExecute() throws Exception {
        // Same test as in doValidation, so next and a missing action both store the fields and
        // move on.
        if (this.getAction() == null || this.getAction().equalsIgnoreCase(nextBtnVal)) {
            getFormContext().put(InitSetupConstants.projectNameField, projectName);
            getFormContext().put(InitSetupConstants.projectKeyField, projectKey);
            getFormContext().put(InitSetupConstants.projectDescriptionField, projectDescription);
            getFormContext().put(InitSetupConstants.projectLeadField, lead);
            // Covers a blank type key bound from the request, which the default set in doDefault
            // does not catch.
            if (projectTypeKey == null || projectTypeKey.trim().isEmpty()) {
                projectTypeKey = InitSetupConstants.projectTypeKey;
            }
            getFormContext().put(InitSetupConstants.projectTypeKeyField, projectTypeKey);
            // The formId in the URL lets the group step find this same form context.
            return getRedirect("/secure/VacationManager.InitGroups!default.jspa?formId=" + getFormId());
        } else if (this.getAction().equalsIgnoreCase(cancelBtnVal)) {
            // Cancel drops every value collected so far and returns the user to the referer.
            String referer = getReferer();
            removeFormContext();
            return getRedirect(referer);
        } else {
            // Any other action value gives 'none' and stores nothing.
            return "none";
        }
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public String getProjectDescription() {
        return projectDescription;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    public String getLead() {
        return lead;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public String getProjectTypeKey() {
        return projectTypeKey;
    }

    public void setProjectTypeKey(String projectTypeKey) {
        this.projectTypeKey = projectTypeKey;
    }
}
