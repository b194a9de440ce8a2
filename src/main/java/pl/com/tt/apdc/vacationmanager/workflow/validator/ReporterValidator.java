/*
 * Workflow validator that admits a transition only when the plugin license is valid and the
 * issue's reporter belongs to the configured users group. Validation reads the issue from the
 * transition's transient variables. It asks the configuration service for the group name on every
 * call, so a configuration change applies without a restart.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;

public class ReporterValidator implements Validator {
    /**
     * Supplies the group name mapped to VmGroup.USERS.
     */
    private final ConfigurationService configurationService;
    /**
     * Answers whether a user is a member of a named group.
     */
    private final GroupManager groupManager;
    private final I18nHelper i18nHelper;
    /**
     * Consulted before any issue data is read.
     */
    private final LicenseService licenseService;

    @Autowired
    public ReporterValidator(final ConfigurationService configurationService,
            final LicenseService licenseService,
            @ComponentImport final GroupManager groupManager,
            @ComponentImport final I18nHelper i18nHelper) {
        this.configurationService = configurationService;
        this.i18nHelper = i18nHelper;
        this.licenseService = licenseService;
        this.groupManager = groupManager;
    }

    @Override
    public void validate(final Map transientVars, final Map args, final PropertySet ps)
            throws InvalidInputException, WorkflowException {
        // The license check runs first, so an invalid license rejects the transition even when the
        // reporter qualifies. Its message is a fixed English string, not a localized one.
        if (!this.licenseService.isLicenseValid()) {
            throw new InvalidInputException("Vacation Manager plugin license is invalid");
        }
        // The workflow engine passes the issue being transitioned under the "issue" key.
        final Issue issue = (Issue) transientVars.get("issue");
        // The reporter must be a member of the group configured for plain plugin users, and
        // membership is checked again on every transition.
        if (!groupManager.isUserInGroup(issue.getReporter(), this.configurationService.getConfiguration().getGroup(VmGroup.USERS))) {
            throw new InvalidInputException(i18nHelper.getText("vacationmanager.error.reporter.not.in.user.group"));
        }
    }
}
