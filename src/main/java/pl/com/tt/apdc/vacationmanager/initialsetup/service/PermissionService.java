package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.JiraPermissionHolderType;
import com.atlassian.jira.permission.PermissionGrantInput;
import com.atlassian.jira.permission.PermissionHolder;
import com.atlassian.jira.permission.PermissionHolderType;
import com.atlassian.jira.permission.PermissionScheme;
import com.atlassian.jira.permission.PermissionSchemeInput;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Permission service
 */
@Component
public class PermissionService {

	private static final Logger log = LoggerFactory.getLogger(PermissionService.class);
	
	private final PermissionSchemeService permissionSchemeService;
	
	private final PermissionSchemeManager permissionSchemeManager;
		
	@Autowired
	public PermissionService(@ComponentImport PermissionSchemeService permissionSchemeService,
			@ComponentImport PermissionSchemeManager permissionSchemeManager) {
		super();
		this.permissionSchemeService = permissionSchemeService;
		this.permissionSchemeManager = permissionSchemeManager;
	}

	/**
	 * Create a new permission scheme
	 * 
	 * @param name Permission scheme name
	 * @param description Permission scheme description
	 * @param permissionGrantList List of permission grants to be assigned to new scheme
	 * @return Created permission scheme
	 */
	public PermissionScheme createPermissionScheme(String name, String description,
			List<PermissionGrantInput> permissionGrantList) {
		// The name is replaced by a free variant ("X_1", "X_2", ...) if it is already taken.
		PermissionSchemeInput.Builder permissionSchemeBuilder = new PermissionSchemeInput.Builder(getNonDuplicatedSchemeName(name));
		permissionSchemeBuilder.setDescription(description).addPermissions(permissionGrantList);

		// Created as the currently logged-in user, fetched from the global accessor rather than an
		// injected context.
		ServiceOutcome<PermissionScheme> ps = permissionSchemeService
				.createPermissionScheme(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), permissionSchemeBuilder.build());
		
		Collection<String> errorMessages = ps.getErrorCollection().getErrorMessages();
		// Errors are only logged; no exception is raised here.
		if(!ps.isValid()) {
			log.error("Cannot create new permission scheme '{}', got errors: {}", name, String.join(", ", errorMessages));
		}

		// Returned even when the outcome is invalid, so callers may receive null.
		return ps.get();
	}

    /**
     * Ensures if a permission scheme with specified name exists
     * 
     * @param name Permission scheme name
     * @return true if exists, otherwise false
     */
    public boolean checkIfPermissionSchemeNameExists(String name) {
    	return permissionSchemeManager.getSchemeObject(name) != null;
    }
	
    /**
     * Provides a permission scheme name so there is no duplicate
     * 
     * @param name Permission scheme name
     * @return Non-duplicate permission scheme name
     */
    public String getNonDuplicatedSchemeName(String name) {
    	int iter = 1;
    	String newName = name;
    	while(checkIfPermissionSchemeNameExists(newName)) {
    		log.info("Permission Scheme name '{}' exists, adding suffix _{}", newName, iter);
    		// Built from the original name each time, so the sequence is "X_1", "X_2", not
    		// "X_1_2"; the log shows the name that was found taken.
    		newName = name.concat("_" + iter++);
    	}
    	
    	return newName;
    }
    
    /**
     * <p>Create input grant for JIRA permission</p>
     * 
     * @param jiraPermissionHolderType Scheme entity type
     * @param paramToHolder Scheme entity param
     * @param permissionKey see {@link ProjectPermissionKey}
     * @return Created permission grant input
     */
    public PermissionGrantInput createPermissionGrantInput(JiraPermissionHolderType jiraPermissionHolderType, String paramToHolder, ProjectPermissionKey permissionKey) {
    	return PermissionGrantInput.newGrant(PermissionHolder.holder(jiraPermissionHolderType, paramToHolder), permissionKey);
    }
    
    /**
     * <p>Create input grant for JIRA permission</p>
     * 
     * Same as {@link #createPermissionGrantInput(JiraPermissionHolderType, String, ProjectPermissionKey) createPermissionGrantInput} method
     * but {@code permissionKey} is inserted as a String
     */
    public PermissionGrantInput createPermissionGrantInput(JiraPermissionHolderType jiraPermissionHolderType, String paramToHolder, String permissionKey) {
    	// The string must be a permission key; it is wrapped without checking that such a
    	// permission exists.
    	return PermissionGrantInput.newGrant(PermissionHolder.holder(jiraPermissionHolderType, paramToHolder), new ProjectPermissionKey(permissionKey));
    }
    
    /**
     * <p>Create input grant for JIRA permission</p>
     * 
     * Same as {@link #createPermissionGrantInput(JiraPermissionHolderType, String, ProjectPermissionKey) createPermissionGrantInput} method
     * but without a holder parameter. Use this method for types which doesn't need to be specified
     */
    public PermissionGrantInput createPermissionGrantInput(PermissionHolderType permissionHolderType, ProjectPermissionKey permissionKey) {
    	// For holder types that need no parameter, such as reporter or assignee.
    	return PermissionGrantInput.newGrant(PermissionHolder.holder(permissionHolderType), permissionKey);
    }
	
    /**
     * Assigns permission scheme to a certain project
     * 
     * @param p Project
     * @param schemeId Permission scheme ID
     */
    public void assignPermissionSchemeToProject(Project p, Long schemeId) {
		// The scheme is looked up by ID first; an unknown ID passes null on to the manager.
		permissionSchemeManager.addSchemeToProject(p, permissionSchemeManager.getSchemeObject(schemeId));
    }
	
}
