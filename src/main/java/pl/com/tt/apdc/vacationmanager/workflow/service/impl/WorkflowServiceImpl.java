/*
 * Implements the workflow service used by the vacation post functions. Each method reads field
 * mappings from the plugin configuration, resolves the vacation kind from the issue type, and asks
 * the vacation-days service how many days a date range costs the reporter. updateDescription fills
 * the configured summary template and saves the issue. updateCalculatedVacationDays writes the day
 * count into a hidden number field. deleteIssue removes an issue through Jira's validated delete.
 * The first two throw when the issue type has no vacation kind.
 */
package pl.com.tt.apdc.vacationmanager.workflow.service.impl;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.UpdateIssueRequest;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.workflow.WorkflowException;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workflow.service.WorkflowService;

/**
 * Implementation class of called methods in workflow.
 */
@Component
public class WorkflowServiceImpl implements WorkflowService {
    private static final Logger log = LoggerFactory.getLogger(WorkflowServiceImpl.class);

    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final IssueManager issueManager;
    private final CustomFieldManager customFieldManager;
    private final ConfigurationService configurationService;
    private final VacationKindService vacationKindService;
    private final UserVacationDaysService userVacationDaysService;
    private final IssueService issueService;
    private final FieldLayoutManager fieldLayoutManager;
    private final VacmanUserService vacmanUserService;


    @Autowired
    public WorkflowServiceImpl(@ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                               @ComponentImport IssueManager issueManager,
                               @ComponentImport CustomFieldManager customFieldManager,
                               @ComponentImport IssueService issueService,
                               @ComponentImport FieldLayoutManager fieldLayoutManager,
                               ConfigurationService configurationService,
                               VacationKindService vacationKindService,
                               UserVacationDaysService userVacationDaysService,
                               VacmanUserService vacmanUserService
    ) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issueManager = issueManager;
        this.customFieldManager = customFieldManager;
        this.configurationService = configurationService;
        this.vacationKindService = vacationKindService;
        this.userVacationDaysService = userVacationDaysService;
        this.issueService = issueService;
        this.fieldLayoutManager = fieldLayoutManager;
        this.vacmanUserService = vacmanUserService;
    }


    /**
     * Builds the summary from the configured template, replacing each ${name} placeholder with a
     * value taken from the issue, its reporter and the reporter's schemes. It then cuts the result
     * to 255 characters and saves the issue as the logged-in user.
     */
    @Override
    public void updateDescription(MutableIssue issue) {
        ConfigurationModel config = configurationService.getConfiguration();
        String newSummary = config.getAutomaticSummaryText();
        VacationKindModel vacationKind = vacationKindService.getByIssueTypeId(issue.getIssueTypeId());

        if (vacationKind == null) {
            throw new WorkflowException("Cannot find Vacation Kind for selected document.");
        }

        // The reporter's profile supplies the holiday and workweek scheme names used at the end of
        // the block below.
        VacmanUserModel vacmanUser=vacmanUserService.getByUser(issue.getReporter());

        // placeholder values substituted into the summary template
        HashMap<String, String> vars = new HashMap<>();
        // Values are put in order, so when a step throws, the values already put are still
        // substituted and the remaining placeholders stay in the summary as written.
        try {
            vars.put("reporter", issue.getReporter().getDisplayName());
            // The supervisor field holds a user, and that user's display name is used.
            vars.put("supervisor", ((ApplicationUser) issue.getCustomFieldValue(config.getField(VmField.SUPERVISOR))).getDisplayName());
            LocalDate startLocalDate = getLocalDateFromDateCustomField(config.getField(VmField.START_DATE), issue);
             vars.put("startDate", startLocalDate.toString());
            LocalDate endLocalDate = getLocalDateFromDateCustomField(config.getField(VmField.END_DATE), issue);
            vars.put("endDate", endLocalDate.toString());
            vars.put("vacationType", issue.getIssueType().getNameTranslation());
            Object details = issue.getCustomFieldValue(config.getField(VmField.COMMENT));
            // An empty comment yields an empty string, so ${details} is still removed from the
            // template.
            vars.put("details", details == null ? "" : (String) details);

            // This is the same count that updateCalculatedVacationDays stores, computed here only
            // for the template.
            Integer days = userVacationDaysService.getVacationDaysCount(issue.getReporter(), vacationKind, startLocalDate, endLocalDate);
            vars.put("vacationDays", days.toString());

            vars.put("holidayScheme", vacmanUser.getHolidayScheme().getName());
            vars.put("workweekScheme", vacmanUser.getWorkweekScheme().getName());

        } catch (Exception ex) {
            log.error("Cannot set variables in summary for issue {}", issue.getKey());
        }

        // For example, the template "Leave: ${reporter}, ${vacationDays} days", with display name
        // "A" and a count of 3, becomes "Leave: A, 3 days".
        for (Map.Entry<String, String> entry : vars.entrySet()) {
            newSummary = newSummary.replace("${" + entry.getKey() + "}", entry.getValue());
        }

        // truncate to fit Summary size limit
        newSummary = newSummary.substring(0, newSummary.length() > 255 ? 255 : newSummary.length());
        // setSummary changes only the issue object; the updateIssue call below persists the
        // change.
        issue.setSummary(newSummary);

        // Mail sending is turned off for this update, so changing the summary sends no
        // notification mail.
        UpdateIssueRequest updateRequest = UpdateIssueRequest.builder().sendMail(false).build();
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        issueManager.updateIssue(user, issue, updateRequest);
    }


    /**
     * Looks up the three fields by the ids in the configuration, counts the reporter's vacation
     * days for the date range, and writes the count into the hidden used-days field.
     */
    @Override
    public void updateCalculatedVacationDays(Issue issue) {
        ConfigurationModel config = configurationService.getConfiguration();
        CustomField startDateCf = customFieldManager.getCustomFieldObject(config.getFieldId(VmField.START_DATE));
        CustomField endDateCf = customFieldManager.getCustomFieldObject(config.getFieldId(VmField.END_DATE));
        CustomField hiddenUsedVacationDaysCf = customFieldManager.getCustomFieldObject(config.getFieldId(VmField.USED_VACATION_DAYS));
        ApplicationUser user = issue.getReporter();

        VacationKindModel vacationKind = vacationKindService.getByIssueTypeId(issue.getIssueTypeId());
        // An unknown vacation kind throws before the field checks run. A missing field below only
        // logs and returns, which leaves any value stored earlier in place.
        if (vacationKind == null) {
            throw new WorkflowException("Cannot find Vacation Kind for selected document.");
        }

        if (startDateCf == null) {
            log.error("Start Date custom field is not configured.");
            return;
        }
        if (endDateCf == null) {
            log.error("End Date custom field is not configured.");
            return;
        }
        if (hiddenUsedVacationDaysCf == null) {
            log.error("Hidden custom field for calculated vacation days is not configured.");
            return;
        }

        LocalDate startDate = getLocalDateFromDateCustomField(startDateCf, issue);
        LocalDate endDate = getLocalDateFromDateCustomField(endDateCf, issue);
        // The count arrives as a long and is stored as a Double, so 3 becomes 3.0. The field's
        // current value goes into ModifiedValue as the old value.
        long days = userVacationDaysService.getVacationDaysCount(user, vacationKind, startDate, endDate);

        // store the calculated vacation days in the hidden custom field
        ModifiedValue mVal = new ModifiedValue(issue.getCustomFieldValue(hiddenUsedVacationDaysCf), new Double(String.valueOf(days)));
        // updateValue needs the field's layout item for this issue, and it writes the value to the
        // field directly rather than through an issue update.
        FieldLayoutItem fieldLayoutItem = fieldLayoutManager.getFieldLayout(issue).getFieldLayoutItem(hiddenUsedVacationDaysCf);
        hiddenUsedVacationDaysCf.updateValue(fieldLayoutItem, issue, mVal, new DefaultIssueChangeHolder());

    }

    /**
     * Deletes as the logged-in user, but only when Jira's delete validation passes. A failed
     * validation returns without logging anything, while each error from the delete itself is
     * written to the error log.
     */
    @Override
    public void deleteIssue(Issue issue) {
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();

        IssueService.DeleteValidationResult deleteValidationResult = issueService.validateDelete(user, issue.getId());

        if (deleteValidationResult.isValid()) {
            ErrorCollection deleteErrors = issueService.delete(user, deleteValidationResult);
            if (deleteErrors.hasAnyErrors()) {
                log.error("Delete issue error: ");
                for (String error : deleteErrors.getErrorMessages()) {
                    log.error(error);
                }
            }
        }
    }

    /**
     * Date fields hold Timestamps; only the calendar date is kept and the time of day is dropped.
     */
    private LocalDate getLocalDateFromDateCustomField(CustomField dateCf, Issue issue) {
        Timestamp timestamp = (Timestamp) dateCf.getValue(issue);
        return timestamp.toLocalDateTime().toLocalDate();
    }
}
