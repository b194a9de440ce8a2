/*
 * Admin page that lists every vacation kind, reports per kind whether it has definitions, and
 * shows issue type configuration errors. It is visible only once the stored configuration names a
 * project.
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationValidationService;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;

@Scanned
public class ManageVacationKinds extends ActionSupport {

	private final VacationKindService vacationKindService;

	private final ConfigurationValidationService configurationValidationService;
	
	@Autowired
	public ManageVacationKinds(VacationKindService vacationKindService, 
							   ConfigurationValidationService configurationValidationService) {
		this.vacationKindService = vacationKindService;
		this.configurationValidationService = configurationValidationService;
	}

	@Override
	public boolean hasPermissionsToView() {
		return isAdmin() && configurationService.getConfiguration().getProject() != null;
	}

	@Override
	public String doDefault() throws Exception {
		// The parent's result is discarded and SUCCESS is always returned.
		super.doDefault();
		return SUCCESS;
	}

	@Override
	protected void doValidation() {
		// Adds no checks of its own; only the parent's validation runs.
		super.doValidation();
	}

	public List<VacationKindModel> getVacationKinds() {
		return vacationKindService.getAll();
	}

	/**
	 * Each call goes straight to the service; no result is cached here.
	 */
	public Boolean hasDefinitions(VacationKindModel vacationKind) {
		return vacationKindService.hasDefinitions(vacationKind);
	}

	public Collection<String> getConfigurationErrors() {
		return configurationValidationService.getIssueTypesConfigurationErrors();
	}
}
