/*
 * Part of the stand-in for the host (Jira): base of the host's web actions, on webwork's
 * ActionSupport. getRedirect(url) keeps the url for the host, which answers with a redirect to
 * it; the host services come from the component registry.
 */
package com.atlassian.jira.web.action;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import javax.servlet.http.HttpServletRequest;

import webwork.action.ActionContext;
import webwork.action.ActionSupport;
import webwork.action.CommandDriven;

public class JiraWebActionSupport extends ActionSupport implements CommandDriven {

    private String redirectUrl;

    public String getRedirect(String url) {
        redirectUrl = url;
        return NONE;
    }

    /** The url given to the last getRedirect call, or null; read by the host. */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    protected HttpServletRequest getHttpRequest() {
        return ActionContext.getRequest();
    }

    protected ApplicationUser getLoggedInUser() {
        return ComponentAccessor.getComponent(JiraAuthenticationContext.class).getLoggedInUser();
    }

    protected PermissionManager getPermissionManager() {
        return ComponentAccessor.getComponent(PermissionManager.class);
    }

    protected GlobalPermissionManager getGlobalPermissionManager() {
        return ComponentAccessor.getComponent(GlobalPermissionManager.class);
    }

    protected ProjectManager getProjectManager() {
        return ComponentAccessor.getComponent(ProjectManager.class);
    }

    protected UserManager getUserManager() {
        return ComponentAccessor.getComponent(UserManager.class);
    }
}
