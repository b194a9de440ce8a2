/*
 * Web-fragment condition that shows its item only once the plugin configuration reports setup as
 * done; the current user and request are ignored, so the answer is the same for everyone.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class ConfigurationDoneCondition extends AbstractWebCondition {

    private final ConfigurationService configurationService;

    @Autowired
    public ConfigurationDoneCondition(final ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    public boolean shouldDisplay(@Nullable ApplicationUser user, JiraHelper jiraHelper) {
        // The configuration is fetched on each evaluation rather than held in a field, so the
        // result follows whatever the service currently returns.
        return configurationService.getConfiguration().isDone();
    }

}
