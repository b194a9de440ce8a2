/*
 * Part of the stand-in for the host (Jira): base of a web item condition. The host calls init
 * once with the module's parameters, then shouldDisplay for the current user and request.
 */
package com.atlassian.jira.plugin.webfragment.conditions;

import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;

import java.util.Map;

public abstract class AbstractWebCondition {

    public void init(Map<String, String> params) throws PluginParseException {
    }

    public abstract boolean shouldDisplay(ApplicationUser user, JiraHelper jiraHelper);
}
