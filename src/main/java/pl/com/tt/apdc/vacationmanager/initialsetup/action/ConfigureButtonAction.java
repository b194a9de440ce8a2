/*
 * Routes the configure button. Until the stored configuration reports isDone, the default entry
 * redirects to the setup wizard's project step; after that, and on every executed submit, it
 * redirects to the configuration page.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.web.action.JiraWebActionSupport;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

public class ConfigureButtonAction extends JiraWebActionSupport {

    private final ConfigurationService configurationService;

    public ConfigureButtonAction(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    @Override
    public String doDefault() throws Exception {
        // Reads the configuration on each request, so finishing setup changes the target at once.
        if (!configurationService.getConfiguration().isDone()) {
            return getRedirect("/secure/VacationManager.InitProject!default.jspa");
        }
        return getRedirect("/secure/VacationManager.ConfigureVacationManager.jspa");
    }

    @Override
    public String doExecute() throws Exception {
        return getRedirect("/secure/VacationManager.ConfigureVacationManager.jspa");
    }
}
