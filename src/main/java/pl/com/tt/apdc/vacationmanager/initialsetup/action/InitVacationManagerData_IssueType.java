/*
 * Wizard step that defines the vacation kind and the issue type to create for it. Form fields
 * arrive as strings, and doValidation checks them only when the action is next. doExecute then
 * builds an InitVacationKindModel with getInitModel, stores it in the shared form context under
 * "vacationKindModel" and redirects to the configuration-creation step with the same formId. On a
 * later visit, doDefault turns that stored model back into strings so the form shows the earlier
 * input. Cancel drops the session data and returns to the referer; back returns to the group step.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

import webwork.action.ActionContext;

public class InitVacationManagerData_IssueType extends InitVacationManagerDataFormSupport {

    /**
     * All fields are bound from request parameters as text and are converted only in getInitModel.
     */
    private String kindType;
    private String periodValue;
    private String periodStartDate;
    private String carryOver;
    private String validThrough;
    private String hasDayLimit;
    private String defaultDayLimit;
    private String issueTypeName;
    private String issueTypeDescription;

    private final I18nHelper i18nHelper;

    private final IssueTypeManager issueTypeManager;

    @Autowired
    public InitVacationManagerData_IssueType(
            @ComponentImport I18nHelper i18nHelper,
            @ComponentImport IssueTypeManager issueTypeManager) {
        this.i18nHelper = i18nHelper;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public String doDefault() throws Exception {
        if (!hasFormContext()) {
            this.getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.no.user.session"));
            return "error";
        }

        fillActionFieldsIfExists();
        return "input";
    }

    private void fillActionFieldsIfExists() {
        if (getFormContext().get("vacationKindModel") != null) {
        InitVacationKindModel model = (InitVacationKindModel) this.getFormContext().get("vacationKindModel");
        kindType = model.getKindType().toString();
        // Period value and start date are read only when the stored model has a period definition;
        // otherwise they keep their request values.
        if (model.getPeriodDefinition() != null) {
            periodValue = model.getPeriodDefinition().getValue().toString();
            periodStartDate = model.getPeriodDefinition().getStartDate().toString();
        }
        carryOver = model.getCarryOver().toString();

        validThrough = model.getValidThrough().toString();
        hasDayLimit = model.getHasDayLimit().toString();
        defaultDayLimit = String.valueOf(model.getDefaultDayLimit());

        issueTypeName = model.getIssueTypeName();
        issueTypeDescription = model.getIssueTypeDescription();
    }}


    @Override
    protected String doExecute() throws Exception {
        // Unlike the group step, only an explicit next saves and advances; a null action falls
        // through to the "none" result.
        if (this.getAction() != null && this.getAction().equalsIgnoreCase(nextBtnVal)) {
            // Stores a new model built from the validated fields, replacing any model saved on an
            // earlier pass through this step.
            this.getFormContext().put("vacationKindModel", getInitModel());
            return getRedirect("/secure/VacationManager.CreateConfiguration!default.jspa?formId=" + getFormId());

        } else if (this.getAction() != null && this.getAction().equalsIgnoreCase(cancelBtnVal)) {
            // Read before the session entry is removed, because getReferer goes through the form
            // context.
            String referer = getReferer();
            Map<String, Object> sessionMap = ActionContext.getSession();
            sessionMap.remove("formContext_" + getFormId());
            return getRedirect(referer);
        } else if (this.getAction() != null && this.getAction().equalsIgnoreCase(backBtnVal)) {
            return getRedirect("/secure/VacationManager.InitGroups!default.jspa?formId=" + getFormId());
        } else {
            return "none";
        }
    }

    @Override
    protected void doValidation() {
        // All checks run only on next. Errors go into a map keyed by field, so a later check for
        // the same field replaces an earlier message.
        if (this.getAction() != null && this.getAction().equalsIgnoreCase(nextBtnVal)) {
            if (issueTypeName == null || issueTypeName.trim().isEmpty()) {
                this.getErrors().put("issueTypeName", i18nHelper.getText("vacationmanager.action.error.name.empty"));
            }

            //Check IssueType exists in system - case insensitive
            else {
                // Names are compared ignoring case, so "Vacation" is rejected when "vacation"
                // already exists.
                IssueType issueType = this.getIssueTypeByNameIgnoreCase(issueTypeName);
                if (issueType != null) {
                    this.getErrors().put("issueTypeName", i18nHelper.getText("vacationmanager.action.error.name.exists"));
                }
            }

            // Period checks apply only to recurring kinds, matched ignoring case.
            if (kindType.equalsIgnoreCase("recurring")) {
                if (periodValue == null || periodValue.trim().isEmpty()) {
                    this.getErrors().put("periodValue", i18nHelper.getText("vacationmanager.action.error.period.value.empty"));
                }

                if (periodStartDate == null || periodStartDate.trim().isEmpty()) {
                    this.getErrors().put("periodStartDate", i18nHelper.getText("vacationmanager.action.error.period.start.date.empty"));
                }
                // Runs even after the empty check. Integer.parseInt throws NumberFormatException
                // for both null and blank text, so an empty period value ends with the
                // incorrect-value message rather than the empty one.
                try {
                    Integer.parseInt(periodValue);
                } catch (NumberFormatException nfe) {
                    this.getErrors().put("periodValue", i18nHelper.getText("vacationmanager.action.error.incorrect.value"));
                }

                if (DateConverter.stringToLocalDate(periodStartDate) == null) {
                    this.getErrors().put("periodStartDate", i18nHelper.getText("vacationmanager.action.error.incorrect.value"));
                }
            }

            // The day limit is checked when the kind has a limit or is recurring, and only if a
            // value was entered, so a blank limit passes. For example, "-3" gets the
            // negative-value error, "abc" gets the day-limit error, and "0" passes.
            if ((hasDayLimit.equals("true") || kindType.equalsIgnoreCase("recurring"))
                    && (defaultDayLimit != null && !defaultDayLimit.trim().isEmpty())) {
                try {
                    if (Integer.parseInt(defaultDayLimit) < 0) {
                        this.getErrors().put("defaultDayLimit", i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));
                    }
                } catch (NumberFormatException nfe) {
                    this.getErrors().put("defaultDayLimit", i18nHelper.getText("vacationmanager.action.error.daylimit"));
                }
            }
        }
    }

    /**
     * Checks if IssueType with given name exists, ignoring case.
     * Returns the existing issue type if it's found, otherwise null.
     */
    public IssueType getIssueTypeByNameIgnoreCase(String issueTypeName) {
        // Scans all issue types in order and returns the first case-insensitive match.
        Collection<IssueType> issueTypeCollection = issueTypeManager.getIssueTypes();
        for (IssueType it : issueTypeCollection) {
            if(it.getName().equalsIgnoreCase(issueTypeName))
            {
                return it;
            }
        }
        return null;
    }

    public InitVacationKindModel getInitModel() {
        InitVacationKindModel model = new InitVacationKindModel();
        model.setIssueTypeName(issueTypeName);
        model.setIssueTypeDescription(issueTypeDescription);

        model.setKindType(kindType);
        model.setCarryOver(carryOver);
        model.setValidThrough(validThrough);
        model.setHasDayLimit(hasDayLimit);
        model.setDefaultDayLimit(defaultDayLimit);
        // getKindType is compared with VacationKindType.RECURRING after setKindType has received
        // the string. The period fields are therefore copied only for recurring kinds, and the
        // period unit is always months.
        if (model.getKindType() == VacationKindType.RECURRING) {
            model.setPeriodType(PeriodDefinitionValueType.MONTHS);
            model.setPeriodValue(periodValue);
            model.setPeriodStartDate(periodStartDate);
        }

        return model;
    }

    /* ISSUE TYPE */

    public String getIssueTypeName() {
        return issueTypeName;
    }

    public void setIssueTypeName(String issueTypeName) {
        this.issueTypeName = issueTypeName;
    }

    public String getIssueTypeDescription() {
        return issueTypeDescription;
    }

    public void setIssueTypeDescription(String issueTypeDescription) {
        this.issueTypeDescription = issueTypeDescription;
    }

    public String getKindType() {
        return kindType;
    }

    public void setKindType(String kindType) {
        this.kindType = kindType;
    }

    /* PERIOD DEFINITION */


    public String getPeriodValue() {
        // Shows 12 in the form when no value was entered. The field itself stays null, so
        // validation and getInitModel see the raw value.
        return periodValue==null? "12" : periodValue;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    public String getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(String periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public String getCarryOver() {
        return carryOver;
    }

    public void setCarryOver(String carryOver) {
        this.carryOver = carryOver;
    }

    public String getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = validThrough;
    }

    public String getHasDayLimit() {
        return hasDayLimit;
    }

    public void setHasDayLimit(String hasDayLimit) {
        this.hasDayLimit = hasDayLimit;
    }

    public String getDefaultDayLimit() {
        return defaultDayLimit;
    }

    public void setDefaultDayLimit(String defaultDayLimit) {
        this.defaultDayLimit = defaultDayLimit;
    }
}
