/*
 * Base for the setup wizard steps, which keeps the data entered across steps in a map stored in
 * the HTTP session under "formContext_" plus a form id. The first step's doDefault creates the id
 * and the map and saves the referring page. Later steps receive formId as a request parameter
 * carried in their redirect URLs, and they reach the same map through getFormContext. Only
 * administrators may view the steps.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;

import webwork.action.ActionContext;

@Scanned
public class InitVacationManagerDataFormSupport extends ActionSupport {

    /**
     * Button values that subclasses compare, ignoring case, with the submitted action to choose
     * the next, cancel or back path.
     */
    protected final String nextBtnVal = "next";
    protected final String cancelBtnVal = "cancel";
    protected final String backBtnVal = "previous";

    private String formId;
    private Map<String, Object> formContext;
    private String action;

    @Override
    public String doDefault() throws Exception {
        super.doDefault();
        // Only a request without a formId starts a new form, so returning to a step with its id
        // keeps the stored data.
        if (formId == null) {
            formId = UUID.randomUUID().toString();
            formContext = new HashMap<>();
            Map<String, Object> sessionMap = ActionContext.getSession();
            sessionMap.put("formContext_" + formId, formContext);

            HttpServletRequest httpServletRequest = ActionContext.getRequest();
            String referer = httpServletRequest.getHeader("referer");
            setReferer(referer);
        }
        return "input";
    }

    @Override
    public boolean hasPermissionsToView() {
        if (isAdmin()) {
            return true;
        }
        return false;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void removeFormContext() {
        Map<String, Object> sessionMap = ActionContext.getSession();
        sessionMap.remove("formContext_" + formId);
    }

    /**
     * Loads the map from the session once per action instance. If the session holds none for this
     * id, an empty map is created and stored, so this never returns null.
     */
    public Map<String, Object> getFormContext() {
        if (formContext == null) {
            Map<String, Object> sessionMap = ActionContext.getSession();
            formContext = (Map<String, Object>) sessionMap.get("formContext_" + getFormId());
            if (formContext == null) {
                formContext = new HashMap<>();
                sessionMap.put("formContext_" + getFormId(), formContext);
            }
        }
        return formContext;
    }

    /**
     * Checks the session directly, without creating a map, so steps can detect an expired session
     * or unknown id before calling getFormContext.
     */
    public boolean hasFormContext() {
        Map<String, Object> sessionMap = ActionContext.getSession();
        return sessionMap.containsKey("formContext_" + formId);
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    public String getReferer() {
        return (String) getFormContext().get("referer");
    }

    public void setReferer(String referer) {
        getFormContext().put("referer", referer);
    }

    public boolean getHasAnyErrors() {
        return getHasErrorMessages() || getHasErrors();
    }
}
