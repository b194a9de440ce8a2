/*
 * Admin-only web action behind the form that adds a vacation kind; request parameters arrive
 * through the setters as strings. When the action parameter is "next", doValidation checks the
 * name and, depending on the kind type, the period and day limit fields. doExecute then builds an
 * InitVacationKindModel with getInitModel and normalises its flags by kind type. It hands the
 * model to VacationKindService.createAndAddToScreen and redirects to the kind list. Any other
 * action value skips validation and returns "input".
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * This wizard is for adding request type.
 * Vacation kind is issue types.
 */
@Scanned
public class AddVacationKind extends ActionSupport {

	private String issueTypeName;
	private String issueTypeDescription;
	private final I18nHelper i18n;
	private final VacationKindService vacationKindService;
	private final IssueTypeManager issueTypeManager;

	private String kindType;
	private String periodValue;
	private String periodStartDate;
	private String carryOver;
	private String validThrough;
	private String hasDayLimit;
	private String defaultDayLimit;

	@Autowired
	public AddVacationKind(@ComponentImport I18nHelper i18nHelper, VacationKindService vacationKindService,
						   @ComponentImport IssueTypeManager issueTypeManager) {
		this.i18n = i18nHelper;
		this.vacationKindService = vacationKindService;
		this.issueTypeManager = issueTypeManager;
	}

	@Override
	protected void doValidation() {
		// Validation runs only on the "next" step; kindType must be non-null then, because equals
		// is called on it directly.
		if (getAction() != null && getAction().equalsIgnoreCase("next")) {

			if (issueTypeName == null || issueTypeName.trim().isEmpty()) {
				getErrors().put("issueTypeName",i18n.getText("vacationmanager.action.error.name.empty"));
			} else {
				// The name clash is checked case-insensitively against all existing issue types,
				// so "Holiday" is rejected when "holiday" exists.
				IssueType type = getIssueTypeByNameIgnoreCase(issueTypeName);
				if (type != null) {
					getErrors().put("issueTypeName", i18n.getText("vacationmanager.action.error.name.exists"));
				}
			}
			
			if (kindType.equals("recurring")) {
				if (periodValue == null || periodValue.trim().isEmpty()) {
					getErrors().put("periodValue", i18n.getText("vacationmanager.action.error.period.value.empty"));
				}
				if (periodStartDate == null || periodStartDate.trim().isEmpty()) {
					getErrors().put("periodStartDate", i18n.getText("vacationmanager.action.error.period.start.date.empty"));
				}
				// The parse runs even after the empty check above. A null or blank value therefore
				// also gets the incorrect-value message under the same key, since Integer.parseInt
				// throws NumberFormatException for both null and "".
				try {
					Integer.parseInt(periodValue);
				}
				catch(NumberFormatException nfe) {
					getErrors().put("periodValue", i18n.getText("vacationmanager.action.error.incorrect.value"));
				}
				// A null result from DateConverter is treated as an unparsable date.
				if (DateConverter.stringToLocalDate(periodStartDate) == null) {
					getErrors().put("periodStartDate", i18n.getText("vacationmanager.action.error.incorrect.value"));
				}
			}
			
			// The day limit is optional: it is checked only when present and non-blank, and only
			// for a kind with a day limit or a recurring kind. "0" passes, "-1" gets the
			// negative-value error, and " 5" fails parsing because parseInt does not trim.
			if(("true".equals(hasDayLimit) || kindType.equals("recurring"))
					&& defaultDayLimit!=null && !defaultDayLimit.trim().isEmpty()){
				try {
					if(Integer.parseInt(defaultDayLimit)<0){
						getErrors().put("defaultDayLimit",i18n.getText("vacationmanager.action.error.numeric.val.negative"));
					}
				} catch (NumberFormatException nfe){
					getErrors().put("defaultDayLimit", i18n.getText("vacationmanager.action.error.daylimit"));
				}
			}
		}
	}

	/**
	 * Linear scan over every issue type; returns the first case-insensitive name match, or null if
	 * none.
	 */
	public IssueType getIssueTypeByNameIgnoreCase(String issueTypeName){
		for(IssueType it : issueTypeManager.getIssueTypes()){
			if(it.getName().equalsIgnoreCase(issueTypeName)){
				return it;
			}
		}
		return null;
	}

	@Override
	public boolean hasPermissionsToView() {
		if (isAdmin()) {
			return true;
		}
		return false;
	}
	

	@Override
	public String doExecute() throws Exception {
		if (getAction() != null && getAction().equalsIgnoreCase("next")) {
			InitVacationKindModel model = getInitModel();
			// Order matters: recurring kinds are forced to have a day limit before the check
			// below, so their default limit is kept. Other kinds lose any period definition and
			// carry-over.
			if (model.getKindType() == VacationKindType.RECURRING) {
				model.setHasDayLimit(true);
				model.setValidThrough(false);
			} else {
				model.setPeriodDefinition(null);
				model.setCarryOver(false);
			}
			if (!model.getHasDayLimit()) {
				// The cast selects the Integer overload of setDefaultDayLimit; a bare null would
				// be ambiguous with the String overload used in getInitModel.
				model.setDefaultDayLimit((Integer) null);
			}
			vacationKindService.createAndAddToScreen(model);
			return getRedirect("/secure/VacationManager.ManageVacationKinds.jspa");
		}
		return "input";
	}

	public List<VacationKindModel> getVacationKinds() {
		return vacationKindService.getAll();
	}

	/**
	 * Builds a new model on each call from the raw form strings; period settings are copied only
	 * for recurring kinds, with the period type fixed to months.
	 */
	public InitVacationKindModel getInitModel() {
		InitVacationKindModel model = new InitVacationKindModel();
		model.setIssueTypeName(issueTypeName);
		model.setIssueTypeDescription(issueTypeDescription);
		model.setKindType(kindType);
		model.setCarryOver(carryOver);
		model.setValidThrough(validThrough);
		model.setHasDayLimit(hasDayLimit);
		model.setDefaultDayLimit(defaultDayLimit);
		
		if (model.getKindType() == VacationKindType.RECURRING) {
			model.setPeriodType(PeriodDefinitionValueType.MONTHS);
			model.setPeriodValue(periodValue);
			model.setPeriodStartDate(periodStartDate);
		}
		return model;
	}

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

	/**
	 * Falls back to "12" for display only; validation and getInitModel read the field directly, so
	 * a missing value is not replaced there.
	 */
	public String getPeriodValue() {
		return periodValue == null ? "12" : periodValue;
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
