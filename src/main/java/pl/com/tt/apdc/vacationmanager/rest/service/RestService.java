/*
 * The gate of the plugin's REST resources. It answers 202 ACCEPTED when the call may go on;
 * otherwise it gives the refusal, with a JSON message, that the resource sends back unchanged.
 */
package pl.com.tt.apdc.vacationmanager.rest.service;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;

@Component
public class RestService {
    private final LicenseService licenseService;
    private final UserManagementService userManagementService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final I18nHelper i18nHelper;

    @Autowired
    public RestService(LicenseService licenseService,
                       UserManagementService userManagementService,
                       @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                       @ComponentImport I18nHelper i18nHelper) {
        this.licenseService = licenseService;
        this.userManagementService = userManagementService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.i18nHelper = i18nHelper;
    }

    /**
     * 403 without a valid licence, 401 without a logged-in user, else 202.
     */
    public Response validateLicenseAndPermissions() {
        if (!licenseService.isLicenseValid()) {
            return refuse(Response.Status.FORBIDDEN, "vacationmanager.rest.error.invalid.license");
        }
        if (jiraAuthenticationContext.getLoggedInUser() == null) {
            return refuse(Response.Status.UNAUTHORIZED, "vacationmanager.rest.error.not.logged.in");
        }
        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * As above, and 403 when the logged-in user is not in the group (for ADMIN: not a Jira
     * administrator).
     */
    public Response validateLicenseAndPermissions(VmGroup group) {
        Response response = validateLicenseAndPermissions();
        if (response.getStatus() != Response.Status.ACCEPTED.getStatusCode()) {
            return response;
        }
        if (!userManagementService.isLoggedUserInGroup(group)) {
            return refuse(Response.Status.FORBIDDEN, "vacationmanager.rest.error.no.permissions");
        }
        return response;
    }

    private Response refuse(Response.Status status, String messageKey) {
        return Response.status(status)
                .entity(new ErrorContainerBean().add(status.getStatusCode(), i18nHelper.getText(messageKey)))
                .type(MediaType.APPLICATION_JSON)
                .build();
    }
}
