/*
 * Workflow validator that keeps reporters from naming themselves as the supervisor or as the
 * coverer of their own request. After a license check it reads both user-picker fields, as the
 * configuration service maps them, from the issue in the transient variables. The coverer check
 * runs only when a coverer field is configured, while the supervisor check always runs. Each
 * failure raises an InvalidInputException with a localized message, so Jira shows it to the user
 * and leaves the issue in its current state.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;

public class SupervisorValidator implements Validator {
    private final ConfigurationService configurationService;
    private final I18nHelper i18nHelper;
    private final LicenseService licenseService;

    @Autowired
    public SupervisorValidator(final ConfigurationService configurationService,
            final LicenseService licenseService,
            @ComponentImport final I18nHelper i18nHelper) {
        this.configurationService = configurationService;
        this.i18nHelper = i18nHelper;
        this.licenseService = licenseService;
    }

    @Override
    public void validate(final Map transientVars, final Map args, final PropertySet ps)
            throws InvalidInputException, WorkflowException {
        // License validity is checked before any field is read, and the English message is not
        // localized.
        if (!this.licenseService.isLicenseValid()) {
            throw new InvalidInputException("Vacation Manager plugin license is invalid");
        }
        final Issue issue = (Issue) transientVars.get("issue");

        // The supervisor field is looked up in configuration each time, so re-mapping it takes
        // effect at once.
        final CustomField supervisorCf = configurationService.getConfiguration().getField(VmField.SUPERVISOR);
        // The cast expects a single-user picker value; an empty field yields null.
        final ApplicationUser supervisor = (ApplicationUser) issue.getCustomFieldValue(supervisorCf);

        // Calling equals on the reporter means an empty supervisor field never matches, by the
        // equals contract, so it passes this check.
        if (issue.getReporter().equals(supervisor)) {
            throw new InvalidInputException(i18nHelper.getText("vacationmanager.error.add.document.assign.to.myself"));
        }

        // The coverer field is optional in configuration, and a null result means it is not set
        // up.
        final CustomField covererCf = configurationService.getConfiguration().getField(VmField.COVERER);
        if (covererCf != null) // coverer field exists
        {
            // As with the supervisor, an unset coverer value is null and does not match the
            // reporter.
            final ApplicationUser coverer = (ApplicationUser) issue.getCustomFieldValue(covererCf);

            if (issue.getReporter().equals(coverer)) {
                throw new InvalidInputException(i18nHelper.getText("vacationmanager.error.add.document.coverer.to.myself"));
            }
        }
    }
}
