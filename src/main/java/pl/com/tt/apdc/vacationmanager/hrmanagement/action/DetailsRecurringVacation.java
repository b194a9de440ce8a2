/*
 * Backs an HR-only page showing the newest vacation definition of one user, chosen by userId, for
 * one vacation kind. Each entry point first calls initUserDefinitions. For a recurring kind whose
 * user key matches the user's name, it also loads the instances sorted by period start, the issues
 * falling in them and the dates of the period after the last instance. A Save request is checked
 * in doValidation for a non-negative day limit, and doExecute then rewrites the definition with
 * the new limit; any other action redirects to the definitions list for the same kind.
 * doUpdateInstance separately replaces the entitled days of one instance.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Scanned
public class DetailsRecurringVacation extends ActionSupport {

	/**
	 * Compared case-insensitively with the submitted action to choose between saving and
	 * redirecting; the page reads it through getBtnSaveVal.
	 */
	private final String btnSaveVal = "Save";
	private final I18nHelper i18nHelper;
	private final VacationManagementService vacationManagementService;
	private UserVacationInstanceModel instanceModel;
	private List<UserVacationInstanceModel> instanceModels;
	private UserVacationDefinitionModel definitionModel;
	private List<Issue> issuesForInst;
	private String vacationKindId;
	private String vacationDefinitionId;
	/**
	 * Identifies the user whose vacations are shown; getUser resolves it, so it must name an
	 * existing user before any method that loads data runs.
	 */
	private Long userId;
	private Integer dayLimit;
	private Integer instanceId;
	private Integer entitledDays;
	private Integer carryOverDays;
	/**
	 * Start and end of the period following the last instance; left null when there are no
	 * instances.
	 */
	private LocalDate newStartDate;
	private LocalDate newEndDate;

	@Autowired
	public DetailsRecurringVacation(@ComponentImport I18nHelper i18nHelper,
			VacationManagementService vacationManagementService) {

		this.i18nHelper = i18nHelper;
		this.vacationManagementService = vacationManagementService;

	}

	@Override
	public boolean hasPermissionsToView() {
		return isLoggedUserInGroup(VmGroup.HR);
	}

	protected String doExecute() throws Exception
	{
		// Anything other than Save, including no action at all, sends the browser back to the
		// definitions list with the same vacation kind id.
		if (this.getAction() == null || !this.getAction().equalsIgnoreCase(btnSaveVal))
			return getRedirect("VacationManager.ManageVacationDefinitions.jspa?vacationKindId=" + vacationKindId);
		// Loads the current definition again; the update below copies every field from it except
		// the day limit.
		initUserDefinitions();
		// Only a recurring kind owned by this user is updated; for other kinds Save changes
		// nothing but still continues to the parent's execute.
		if (definitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.RECURRING
				&& this.getUser().getName().equals(this.definitionModel.getUserKey())) {
			definitionModel = vacationManagementService.getUserVacationDefinitionService()
					.update(new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
							.setId(definitionModel.getId()).startDate(definitionModel.getStartDate())
							.validThrough(definitionModel.getValidThrough()).userKey(definitionModel.getUserKey())
							.vacationKindModel(definitionModel.getVacationKindModel()).dayLimit(dayLimit).build());

		}
		return super.doExecute();
	}

	@Override
	protected void doValidation() {
		if (this.getAction() == null || !this.getAction().equalsIgnoreCase(btnSaveVal))
			return;

		initUserDefinitions();

		// A missing or negative limit is rejected; zero is allowed.
		if (dayLimit == null || dayLimit < 0)
			this.getErrors().put("InvalidDayLimit",
					i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));
	}


	/**
	 * Initial page load: fills the fields the view reads and always returns success.
	 */
	public String doDefault() throws Exception {
		initUserDefinitions();
		return "success";
	}
	
	/**
	 * Orders instances by ascending period start, so after sorting the last element is the latest
	 * period, which setNewInstanceDates builds on.
	 */
	private class InstanceModelComparator implements Comparator<UserVacationInstanceModel> {
		@Override
		public int compare(UserVacationInstanceModel o1, UserVacationInstanceModel o2) {
			return o1.getPeriodStartDate().compareTo(o2.getPeriodStartDate());
		}
		
	}

	/**
	 * Treats the last definition the service returns for this user and kind as the current one, so
	 * at least one must exist; vacationKindId must parse as an integer.
	 */
	private void initUserDefinitions() {
		List<UserVacationDefinitionModel> models = vacationManagementService.getUserVacationDefinitionService()
				.getByUserKeyAndVacationKind(this.getUser().getName(), Integer.valueOf(vacationKindId));
		definitionModel = models.get(models.size() - 1);
		if (definitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.RECURRING
				&& this.getUser().getName().equals(this.definitionModel.getUserKey()))
		{
			// Instances are loaded only for a recurring kind whose user key equals the user's
			// name; otherwise instanceModels keeps its earlier value, null on a fresh action.
			this.instanceModels = vacationManagementService.getUserVacationInstanceService()
					.getInstances(definitionModel.getId());
			this.instanceModels.sort(new InstanceModelComparator());
		}
		issuesForInst = vacationManagementService.getIssuesInInstances(instanceModels);

		// Runs last because it reads the sorted instance list and the definition's period rules
		// set above.
		setNewInstanceDates();
	}

	/**
	 * Rebuilds the instance with its stored dates, carry-over and used days, changing only
	 * entitledDays to the submitted value, then saves it; the carryOverDays request field is not
	 * read here.
	 */
	public void doUpdateInstance() {
		this.instanceModel = vacationManagementService.getUserVacationInstanceService().getById(instanceId);
		vacationManagementService.getUserVacationInstanceService().update(
				new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
						.setPeriodStartDate(instanceModel.getPeriodStartDate())
						.setPeriodEndDate(instanceModel.getPeriodEndDate()).setEntitledDays(entitledDays)
						.setCarryOverDays(instanceModel.getCarryOverDays()).setUsedDays(instanceModel.getUsedDays())
						.setId(instanceModel.getId()).build());
	}
	
	private void setNewInstanceDates()
	{
		// Without instances (a kind that is not recurring, or none made yet) there is no next period.
		if (instanceModels == null || instanceModels.isEmpty())
			return;
		PeriodDefinitionModel periodDefinition = definitionModel.getVacationKindModel().getPeriodDefinition();
		// The next period is anchored on the day after the latest instance ends: if the last
		// period ends on day D, both new dates come from the period definition's period that
		// contains D plus one.
		LocalDate nextPeriodDate = DateConverter
				.toLocalDate(instanceModels.get(instanceModels.size() - 1).getPeriodEndDate()).plusDays(1);
		newStartDate = periodDefinition.getPeriodStartDate(nextPeriodDate);
		newEndDate = periodDefinition.getPeriodEndDate(nextPeriodDate);
	}

	/**
	 * Formats as year-month-day with a new formatter per call; null gives an empty string so the
	 * view can print missing dates directly.
	 */
	public String parseDate(Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public String getVacationKindId() {
		return vacationKindId;
	}

	public void setVacationKindId(String vacationKindId) {
		this.vacationKindId = vacationKindId;
	}

	public UserVacationInstanceModel getInstanceModel() {
		return instanceModel;
	}

	public UserVacationDefinitionModel getDefinitionModel() {
		return definitionModel;
	}

	public Integer getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(Integer instanceId) {
		this.instanceId = instanceId;
	}

	public Integer getEntitledDays() {
		return entitledDays;
	}

	public void setEntitledDays(Integer entitledDays) {
		this.entitledDays = entitledDays;
	}

	public Integer getCarryOverDays() {
		return carryOverDays;
	}

	public void setCarryOverDays(Integer carryOverDays) {
		this.carryOverDays = carryOverDays;
	}

	public List<UserVacationInstanceModel> getInstanceModels() {
		return instanceModels;
	}

	public String getVacationDefinitionId() {
		return vacationDefinitionId;
	}

	public void setVacationDefinitionId(String vacationDefinitionId) {
		this.vacationDefinitionId = vacationDefinitionId;
	}

	public Integer getDayLimit() {
		return dayLimit;
	}

	public void setDayLimit(Integer dayLimit) {
		this.dayLimit = dayLimit;
	}

	public String getBtnSaveVal() {
		return btnSaveVal;
	}

	public LocalDate getNewStartDate() {
		return newStartDate;
	}

	public LocalDate getNewEndDate() {
		return newEndDate;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/**
	 * Returns the user named by userId; Optional.get throws if no user has that id.
	 */
	public ApplicationUser getUser() {
		return vacationManagementService.getUserManager().getUserById(userId).get();
	}

	public List<Issue> getIssuesForInst() {
		return issuesForInst;
	}

	public CustomField getStartDateCf() {
		return configurationService.getConfiguration().getField(VmField.START_DATE);
	}

	public CustomField getEndDateCf() {
		return configurationService.getConfiguration().getField(VmField.END_DATE);
	}

	public VacationManagementService getVacationManagementService() {
		return vacationManagementService;
	}

}
