/*
 * Admin-only action that deletes one vacation kind and detaches its issue type from the plugin's
 * field configuration scheme, then redirects to the kind list. vacationKindId must be set from the
 * request before doExecute runs.
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueTypesService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;

@Scanned
public class DeleteVacationKind extends ActionSupport {

    private final VacationKindService vacationKindService;
    private final IssueTypeManager issueTypeManager;
    private final IssueTypesService issueTypesService;
    private final FieldConfigSchemeManager fieldConfigSchemeManager;
    private Integer vacationKindId;

    @Autowired
	public DeleteVacationKind(VacationKindService vacationKindService, @ComponentImport IssueTypeManager issueTypeManager,
                              IssueTypesService issueTypesService, @ComponentImport FieldConfigSchemeManager fieldConfigSchemeManager) {
		this.vacationKindService = vacationKindService;
        this.issueTypeManager = issueTypeManager;
        this.issueTypesService = issueTypesService;
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
	}
	
	@Override
	public boolean hasPermissionsToView() {
		if(isAdmin()) {
			return true;
		}
		return false;
	}
	
	
	@Override
    public String doExecute() throws Exception {
		// The model is loaded before deleteCascade, so its issue type id is still at hand
		// afterwards for the scheme step.
		VacationKindModel vacationKind = vacationKindService.getById(vacationKindId);
        vacationKindService.deleteCascade(vacationKind);

        IssueType issueType = issueTypeManager.getIssueType(vacationKind.getIssueTypeId());
        // If the issue type no longer exists, the scheme update is skipped and only the cascade
        // delete has taken place.
        if (issueType != null) {
            // The scheme id is read from the stored configuration through the inherited
            // configurationService and then resolved to the scheme by FieldConfigSchemeManager.
            issueTypesService.removeIssueTypeFromScheme(fieldConfigSchemeManager
                    .getFieldConfigScheme(configurationService
                            .getConfiguration()
                            .getSchemeId(VmScheme.FIELD_CONFIG_SCHEME)), issueType);
        }

        return getRedirect("VacationManager.ManageVacationKinds.jspa");
    }

	public Integer getVacationKindId() {
		return vacationKindId;
	}

	public void setVacationKindId(Integer vacationKindId) {
		this.vacationKindId = vacationKindId;
	}
}
