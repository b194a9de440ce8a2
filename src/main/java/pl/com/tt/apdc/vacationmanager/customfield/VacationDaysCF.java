/*
 * Text custom field type whose view data summarises vacation days for the issue's reporter.
 * getVelocityParameters drops the parent's parameters and fills the map in two guarded blocks. The
 * first adds this issue's used days and the configured field ids. The second resolves the vacation
 * kind from the issue type and adds the selected-day count, the period validation and the day
 * totals for the relevant period. A failure is logged and the map returns holding only the keys
 * put before it.
 */
package pl.com.tt.apdc.vacationmanager.customfield;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.TextFieldCharacterLengthValidator;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Scanned
public class VacationDaysCF extends GenericTextCFType {
    private static final Logger log = LoggerFactory.getLogger(VacationDaysCF.class);
    /**
     * One generator shared by all renders, used only for chartId.
     */
    private static Random rand = new Random();

    private final VacationKindService vacationKindService;
    private final ConfigurationService configurationService;
    private final UserVacationService userVacationService;
    private final UserVacationDaysService userVacationDaysService;

    @Autowired
    public VacationDaysCF(@ComponentImport CustomFieldValuePersister customFieldValuePersister, @ComponentImport GenericConfigManager genericConfigManager, VacationKindService vacationKindService, ConfigurationService configurationService, UserVacationService userVacationService, UserVacationDaysService userVacationDaysService, @ComponentImport TextFieldCharacterLengthValidator textFieldCharacterLengthValidator, @ComponentImport JiraAuthenticationContext jiraAuthenticationContext) {
        super(customFieldValuePersister, genericConfigManager, textFieldCharacterLengthValidator, jiraAuthenticationContext);
        this.vacationKindService = vacationKindService;
        this.configurationService = configurationService;
        this.userVacationService = userVacationService;
        this.userVacationDaysService = userVacationDaysService;
    }

    @Override
    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem) {
        final Map<String, Object> velocityParams = super.getVelocityParameters(issue, field, fieldLayoutItem);
        // Clearing removes every parameter the parent supplied, so the template sees only the keys
        // added below.
        velocityParams.clear();
        try {
            // Days used come from the separate used-days field, and a missing value is shown as 0.
            final Double daysUsedByThisIssue = (Double)issue.getCustomFieldValue(configurationService.getConfiguration().getField(VmField.USED_VACATION_DAYS));
            if (daysUsedByThisIssue != null) {
                velocityParams.put("daysUsedByThisIssue", daysUsedByThisIssue);
            } else {
                velocityParams.put("daysUsedByThisIssue", 0);
            }
        } catch(Exception ex) {
            log.error("Cannot get days used velocity parameter for custom field", ex);
        }
        velocityParams.put("autoSummary", configurationService.getConfiguration().getAutomaticSummary());
        velocityParams.put("startDateCfId", configurationService.getConfiguration().getFieldId(VmField.START_DATE));
        velocityParams.put("endDateCfId", configurationService.getConfiguration().getFieldId(VmField.END_DATE));
        velocityParams.put("chartCfId", configurationService.getConfiguration().getFieldId(VmField.CHART));
        velocityParams.put("supervisorCfId", configurationService.getConfiguration().getFieldId(VmField.SUPERVISOR));
        try {
            ApplicationUser user = issue.getReporter();
            // Falls back to the logged-in user when the issue has no reporter.
            if(user == null)
                user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
            VacationKindModel vacationKind = vacationKindService.getByIssueTypeId(issue.getIssueTypeId());
            LocalDate now = LocalDate.now();
            // Both dates default to today and are replaced only when the issue has both a start
            // and an end date. Only then is selectedDays added.
            LocalDate startDate = now;
            LocalDate endDate = now;
            Long issueId = null;
            if(issue != null) {
                issueId = issue.getId();
                Date selectedStartDate = (Date) issue.getCustomFieldValue(configurationService.getConfiguration().getField(VmField.START_DATE));
                Date selectedEndDate = (Date) issue.getCustomFieldValue(configurationService.getConfiguration().getField(VmField.END_DATE));
                if(selectedStartDate != null && selectedEndDate != null) {
                    startDate = DateConverter.toLocalDate(selectedStartDate);
                    endDate = DateConverter.toLocalDate(selectedEndDate);
                    Integer selectedDays = userVacationDaysService.getVacationDaysCount(user, vacationKind, startDate, endDate);
                    velocityParams.put("selectedDays", selectedDays);
                }
            }
            // Validation uses the chosen dates, or today to today, before they are widened to a
            // period below.
            velocityParams.put("validation", userVacationService.validateVacationPeriod(user, vacationKind, issue, startDate, endDate));
            // A recurring kind widens to the period containing the start date, and the end comes
            // from the new period start, not the selected end. A kind that fails isValidThrough
            // spans today to the year 3000, so the totals count from today on.
            if(vacationKind.getVacationKindType() == VacationKindType.RECURRING) {
                PeriodDefinitionModel period = vacationKind.getPeriodDefinition();
                startDate = period.getPeriodStartDate(startDate);
                endDate = period.getPeriodEndDate(startDate);
            } else if(!vacationKind.isValidThrough()) {
                startDate = now;
                endDate = LocalDate.of(3000, 1, 1);
            }

            int entitledDays = userVacationDaysService.getAllEntitledDays(user, vacationKind, startDate, endDate);
            int leftoverDays = userVacationDaysService.getAllCarryOverDays(user, vacationKind, startDate, endDate);
            int usedDays = userVacationDaysService.getAllUsedDays(user, vacationKind, startDate, endDate);
            // Reserved days are looked up by issue type name with this issue's id passed in. The
            // double result is truncated, so 2.5 becomes 2.
            int reservedDays = (int) userVacationDaysService.getReservedDaysBetween(user, issue.getIssueType().getName(), startDate, endDate, issueId);

            velocityParams.put("used", usedDays);
            velocityParams.put("reserved", reservedDays);
            velocityParams.put("leftover", leftoverDays);
            velocityParams.put("entitled", entitledDays);
            velocityParams.put("hasDayLimit", vacationKind.isHasDayLimit());

            velocityParams.put("vacationKindId", vacationKind.getId());
            // issueId is added only for issues that already have an id.
            if(issue != null && issue.getId() != null)
                velocityParams.put("issueId", issue.getId());

            // An open-ended period is shown as a single day
            if(endDate.isAfter(LocalDate.of(2999, 1, 1)))
                endDate = startDate;
            // For non-recurring kinds, the period bounds are strings in Timestamp.toString form,
            // yyyy-mm-dd hh:mm:ss.f.
            velocityParams.put("periodStart", Timestamp.valueOf(startDate.atStartOfDay()).toString());
            velocityParams.put("periodEnd", Timestamp.valueOf(endDate.atStartOfDay()).toString());

            // Recurring kinds overwrite both keys with LocalDate values for the period containing
            // today, not the issue's period, so the template gets a different type here.
            if(vacationKind.getVacationKindType() == VacationKindType.RECURRING) {
                LocalDate periodStart = vacationKind.getPeriodDefinition().getPeriodStartDate(LocalDate.now());
                LocalDate periodEnd = vacationKind.getPeriodDefinition().getPeriodEndDate(LocalDate.now());
                velocityParams.put("periodStart", periodStart);
                velocityParams.put("periodEnd", periodEnd);
            }
            // A fresh random value on every render, passed through Math.abs.
            velocityParams.put("chartId", Math.abs(rand.nextInt()));
        } catch(Exception ex) {
            log.error("Cannot get velocity parameter for custom field", ex);
        }
        return velocityParams;
    }
}
