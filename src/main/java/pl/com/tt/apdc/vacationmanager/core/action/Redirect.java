/*
 * Web action whose commands send the browser to JIRA pages tied to the configured vacation
 * project. The targets are the create form flagged for a vacation document, a search for the
 * user's own requests, a search for requests the user must approve, and either the setup wizard or
 * its completion page. Each command reads the configuration when it runs, so changes apply without
 * recreating the action.
 */
package pl.com.tt.apdc.vacationmanager.core.action;

import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
@SuppressWarnings("serial")
public class Redirect extends JiraWebActionSupport {
    private static final Logger log = LoggerFactory.getLogger(Redirect.class);
    private final ConfigurationService configurationService;

    public Redirect(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public String doCreateNewDocument() {
        return getRedirect("/secure/CreateIssue.jspa?pid=" + configurationService.getConfiguration().getProjectId() + "&createVacationDocument=true");
    }

    public String doMyVacationRequests() {
        String url = null;
        try {
            // The JQL is URL-encoded as UTF-8. For example, project id 10100 gives reporter =
            // currentUser() AND project = 10100 order by created DESC before encoding.
            url = "/issues/?jql=" + URLEncoder.encode("reporter = currentUser() AND project = " + configurationService.getConfiguration().getProjectId() + " order by created DESC", "UTF-8");
        } catch(UnsupportedEncodingException ex) {
            log.error("Error redirecting to my vacation requests", ex);
        }
        return getRedirect(url);
    }

    public String doRequestsToApprove() {
        String url = null;
        try {
            // Excludes the user's own requests and any status in the approved or closed lists.
            // Both configured id strings are joined with a comma inside one not in clause.
            url = "/issues/?jql=" + URLEncoder.encode("reporter != currentUser() AND assignee = currentUser() AND project = " + configurationService.getConfiguration().getProjectId() + " AND status not in (" + configurationService.getConfiguration().getDocumentStatusesApprovedIdsString() + "," + configurationService.getConfiguration().getDocumentStatusesClosedIdsString() + ") order by created DESC", "UTF-8");
        } catch(UnsupportedEncodingException ex) {
            log.error("Error redirecting to requests to approve", ex);
        }
        return getRedirect(url);
    }

    public String doGetStarted() {
        // Once setup is marked done, the user goes to the completion page instead of the wizard.
        if(configurationService.getConfiguration().isDone())
            return getRedirect("/secure/VacationManager.InitDone.jspa");
        return getRedirect("/secure/VacationManager.ConfigurePlugin!default.jspa");
    }
}
