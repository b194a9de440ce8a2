/*
 * Workflow post function that charges vacation days to the issue's reporter. It resolves the
 * vacation kind from the issue type, reads the start and end dates from the configured fields, and
 * passes both to the user vacation service to record as used. A missing vacation kind or a false
 * result from that service becomes a WorkflowException carrying the user, kind and dates.
 */
package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;

/**
 * Workflow function provider that is subtracting vacation days used in Vacation Application.
 */
public class PostVacationDaysSubtract extends AbstractJiraFunctionProvider {
    private final ConfigurationService configurationService;
    private final UserVacationService userVacationService;
    private final VacationKindService vacationKindService;

    @Autowired
    public PostVacationDaysSubtract(ConfigurationService configurationService,
        UserVacationService userVacationService,
        VacationKindService vacationKindService
    ) {
        this.configurationService = configurationService;
        this.userVacationService = userVacationService;
        this.vacationKindService = vacationKindService;
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        MutableIssue issue = getIssue(transientVars);
        ApplicationUser user = issue.getReporter();

        // The vacation kind is looked up by the issue type; when there is no match, the method
        // stops here before any date is read.
        VacationKindModel vacationKind = vacationKindService.getByIssueTypeId(issue.getIssueTypeId());
        if (vacationKind == null) {
            throw new WorkflowException("Cannot find Vacation Kind for selected document.");
        }

        // Both date fields are found through ids held in the plugin configuration, and each
        // Timestamp is cut to its calendar date, so the time of day plays no part in the charge.
        Timestamp startTimestamp = (Timestamp) configurationService.getConfiguration().getField(VmField.START_DATE).getValue(issue);
        LocalDate startDate = startTimestamp.toLocalDateTime().toLocalDate();
        Timestamp endTimestamp = (Timestamp) configurationService.getConfiguration().getField(VmField.END_DATE).getValue(issue);
        LocalDate endDate = endTimestamp.toLocalDateTime().toLocalDate();

        // A false result from useDays is reported as a WorkflowException naming the reporter, the
        // vacation kind and both dates.
        if (!userVacationService.useDays(user, issue, vacationKind, startDate, endDate)) {
            throw new WorkflowException(
                "Cannot substract days form "
                    + "user '" + user + "'"
                    + ", vacationKind: " + vacationKind.getName()
                    + ", startDate: " + startDate
                    + ", endDate: " + endDate
            );
        }
    }
}
