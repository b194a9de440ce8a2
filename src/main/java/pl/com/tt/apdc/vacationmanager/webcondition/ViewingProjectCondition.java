/*
 * Web-fragment condition that shows its item while the request is on a page under the configured
 * project's path, and never before configuration is done.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class ViewingProjectCondition extends AbstractWebCondition {

    private final ConfigurationService configurationService;

    @Autowired
    public ViewingProjectCondition(final ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    public boolean shouldDisplay(@Nullable ApplicationUser user, JiraHelper jiraHelper) {
        ConfigurationModel config = configurationService.getConfiguration();
        if (!config.isDone()) return false;
        final String projectKey = config.getProjectKey();
        // The slashes on both sides keep near-matches out. With key VAC,
        // /jira/projects/VAC/summary matches, while /jira/projects/VACX/summary and a bare
        // /jira/projects/VAC do not. Using contains rather than startsWith lets a context path
        // come before the segment.
        final String testString = "/projects/" + projectKey + "/";
        final String uri = jiraHelper.getRequest().getRequestURI();
        return (uri.contains(testString));
    }
}
