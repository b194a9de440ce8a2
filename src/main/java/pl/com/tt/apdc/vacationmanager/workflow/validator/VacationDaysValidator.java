/*
 * Workflow validator that checks the requested vacation period against the reporter's entitlement
 * for the issue's vacation kind. It confirms the license, resolves the vacation kind from the
 * issue type, and reads the start and end dates from the configured date fields. It then hands the
 * reporter, kind, issue and both dates to UserVacationService, whose returned message, if any,
 * becomes the rejection shown to the user.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;

public class VacationDaysValidator implements Validator {

    private final ConfigurationService configurationService;
    private final UserVacationService userVacationService;
    private final VacationKindService vacationKindService;
    private final LicenseService licenseService;

    @Autowired
    public VacationDaysValidator(final ConfigurationService configurationService,
            final UserVacationService userVacationService,
            final VacationKindService vacationKindService,
            final LicenseService licenseService) {
        this.configurationService = configurationService;
        this.userVacationService = userVacationService;
        this.vacationKindService = vacationKindService;
        this.licenseService = licenseService;
    }

    @Override
    public void validate(final Map transientVars, final Map args, final PropertySet ps)
            throws InvalidInputException, WorkflowException {
        // Nothing else is looked up when the license is invalid.
        if (!this.licenseService.isLicenseValid()) {
            throw new InvalidInputException("Vacation Manager plugin license is invalid");
        }
        final Issue issue = (Issue) transientVars.get("issue");

        // Each vacation kind is tied to an issue type, so the issue type identifies which kind's
        // rules apply.
        final VacationKindModel vacationKind = this.vacationKindService.getByIssueTypeId(issue.getIssueTypeId());
        if (vacationKind == null) {
            // A WorkflowException marks a setup fault rather than a user input error, and the
            // message is not localized.
            throw new WorkflowException("Cannot find Vacation Kind for selected document.");
        }

        // Entitlement is checked for the reporter, whoever performs the transition.
        final ApplicationUser user = issue.getReporter();
        final LocalDate startDate = getLocalDateFromDateCustomField(configurationService.getConfiguration()
                .getField(VmField.START_DATE), issue);
        final LocalDate endDate = getLocalDateFromDateCustomField(configurationService.getConfiguration()
                .getField(VmField.END_DATE), issue);

        // The service returns null when the period is acceptable, and otherwise returns a
        // ready-to-show message.
        final String validationResult = this.userVacationService.validateVacationPeriod(user, vacationKind, issue,
                startDate, endDate);
        if (validationResult != null) {
            throw new InvalidInputException(validationResult);
        }
    }

    /**
     * Reads a date custom field and keeps only its calendar date, so a value at 23:30 and one at
     * 00:00 on the same day give the same LocalDate. An empty field gives null, which the period
     * check answers with its message.
     */
    private LocalDate getLocalDateFromDateCustomField(final CustomField dateCf,
            final Issue issue) {
        final Timestamp timestamp = (Timestamp) issue.getCustomFieldValue(dateCf);
        return timestamp == null ? null : timestamp.toLocalDateTime().toLocalDate();
    }
}
