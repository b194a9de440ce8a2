package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.security.IssueSecurityLevel;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.issue.security.IssueSecurityLevelService;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueSecurityDefinition;

/**
 * Issue Security service class<br>
 * Use Issue Security service for managing issue security schemes, their levels
 * and their roles
 */
@Component
public class IssueSecurityService {

	private static final Logger log = LoggerFactory.getLogger(IssueSecurityService.class);

	/* from API */
	private final IssueSecuritySchemeManager issueSecuritySchemeManager;
	private final IssueSecurityLevelManager issueSecurityLevelManager;
	private final IssueSecuritySchemeService issueSecuritySchemeService;
	private final IssueSecurityLevelService issueSecurityLevelService;
	private final JiraAuthenticationContext jiraAuthenticationContext;

	@Autowired
	public IssueSecurityService(@ComponentImport IssueSecuritySchemeManager issueSecuritySchemeManager,
			@ComponentImport IssueSecurityLevelManager issueSecurityLevelManager,
			@ComponentImport IssueSecuritySchemeService issueSecuritySchemeService,
			@ComponentImport IssueSecurityLevelService issueSecurityLevelService,
			JiraAuthenticationContext jiraAuthenticationContext) {
		this.issueSecuritySchemeManager = issueSecuritySchemeManager;
		this.issueSecurityLevelManager = issueSecurityLevelManager;
		this.issueSecuritySchemeService = issueSecuritySchemeService;
		this.issueSecurityLevelService = issueSecurityLevelService;
		this.jiraAuthenticationContext = jiraAuthenticationContext;
	}

	/**
	 * <p>
	 * Creates new Issue Security Scheme
	 * </p>
	 * Insert a custom {@link IssueSecurityDefinition} as a parameter
	 * 
	 * @param issueSecurityDefinition
	 *            Definition of issue security to be created
	 * @param groups
	 *            Group names used for the group roles of the levels
	 * @return Created issue security scheme
	 */
	public Scheme createFromBuilder(IssueSecurityDefinition issueSecurityDefinition, Map<VmGroup, String> groups) {

		// The scheme name may come back with a numeric suffix if the requested name is taken, so
		// callers must use the returned scheme, not the definition's name.
		Scheme scheme = createIssueSecurityScheme(issueSecurityDefinition.getName(),
				issueSecurityDefinition.getDescription());

		// Every level, role and the project assignment below are created as this one user; if no
		// one is logged in, the level service gets a null user.
		ApplicationUser currentUser = jiraAuthenticationContext.getLoggedInUser();

		List<IssueSecurityDefinition.IssueSecurityLevelDefinition> levels = issueSecurityDefinition.getLevels();

		for (IssueSecurityDefinition.IssueSecurityLevelDefinition level : levels) {

			// Null when validation fails (for example a duplicate level name); such a level is
			// logged and skipped, with its default flag and roles, so the others are still created.
			IssueSecurityLevel issueSecurityLevel = createIssueSecurityLevel(scheme, level.getName(),
					level.getDescription(), currentUser);
			if (issueSecurityLevel == null) {
				log.error("Cannot create security level '{}' for scheme '{}'", level.getName(), scheme);
				continue;
			}

			if (level.isDefaultLevel()) {
				// A failure to set the default is logged and skipped so the remaining levels and
				// roles are still created.
				try {
					setDefaultLevel(scheme, issueSecurityLevel);
				} catch (GenericEntityException ex) {
					log.error("Cannot set default issue security level '{}' for scheme '{}'", issueSecurityLevel, scheme,
							ex);
				}
			}

			List<IssueSecurityDefinition.IssueSecurityRole> roles = level.getRoles();
			for (IssueSecurityDefinition.IssueSecurityRole role : roles) {
				try {
					// Stays null for roles other than the three group roles, so those entities are
					// stored with no parameter.
					String group = null;

					switch (role) {
					case GROUP_HR:
						group = groups.get(VmGroup.HR);
						break;
					case GROUP_SUPERVISIORS:
						group = groups.get(VmGroup.SUPERVISORS);
						break;
					case GROUP_USERS:
						group = groups.get(VmGroup.USERS);
						break;
					default:
						break;
					}

					// Each role is attempted separately; one failing role is logged and does not
					// stop the others on the same level.
					addRoleToSecurityLevel(scheme, role.getName(), group, issueSecurityLevel);
				} catch (GenericEntityException ex) {
					log.error("Cannot create role '{}' for security level '{}'", role, issueSecurityLevel, ex);
				}
			}
		}

		// Without a project the scheme is created but left unassigned.
		if (issueSecurityDefinition.getProject() != null) {
			assignSecuritySchemeToProject(issueSecurityDefinition.getProject(), scheme, currentUser, null);
		}

		return scheme;
	}

	/**
	 * Creates a security scheme with the specified name and description
	 * 
	 * @param name
	 *            Name of the scheme
	 * @param description
	 *            Description of issue security scheme
	 * @return Created {@link Scheme} object
	 */
	public Scheme createIssueSecurityScheme(String name, String description) {
		return issueSecuritySchemeManager.createSchemeObject(validateAndChangeIfNecessaryIssueSecuritySchemeName(name), description);
	}

    /**
     * Appends "_1", "_2" and so on to the original name, not to the previous attempt: "X" taken,
     * "X_1" taken gives "X_2". Loops until a free name is found.
     */
    private String validateAndChangeIfNecessaryIssueSecuritySchemeName(String name) {
		final String unchangedName = name;
		int i = 1;
		while (checkIfIssueSecuritySchemeNameExists(name)) {
			name = unchangedName.concat("_" + i);
			log.info("Issue Security Scheme name '{}' exists, adding suffix _{}", name, i);
			i++;
		}
    	return name;
    }

    /**
	 * Checks if certain issue security scheme name already exists
	 * 
	 * @param name
	 *            Name to be tested
	 * @return true if scheme exists, otherwise false
	 */
	public boolean checkIfIssueSecuritySchemeNameExists(String name) {
		if (issueSecuritySchemeManager.getSchemeObject(name) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Creates a security level with specified name and specified description
	 * under the scheme
	 * 
	 * @param scheme
	 *            Scheme where security level will be created
	 * @param name
	 *            Name of security level
	 * @param description
	 *            Description of the security level
	 * @param creator
	 *            User creating the security level
	 * @return Created {@link IssueSecurityLevel} object, or null if validation fails
	 */
	public IssueSecurityLevel createIssueSecurityLevel(Scheme scheme, String name, String description,
			ApplicationUser creator) {
		IssueSecurityLevelService.CreateValidationResult vr = issueSecurityLevelService.validateCreate(creator,
				scheme.getId(), name, description);
		
		if (vr.isValid()) {
			ServiceOutcome<IssueSecurityLevel> result = issueSecurityLevelService.create(creator, vr);
			return result.get();
		}
		
		return null;
	}

    /**
     * Assigns security scheme to certain project
     *
     * @param project Project to which the scheme will be assigned
     * @param scheme Scheme to be assigned to the project
     * @param creator Current user
     * @param migrationMappings Security levels migration mappings from currently assigned scheme to {@code scheme}.
	 * 				{@code <K,V>} where K is oldLevelId and V is newLevelId. Can be null
     */
    public void assignSecuritySchemeToProject(Project project, Scheme scheme, ApplicationUser creator, Map<Long, Long> migrationMappings)
    {
    	// An empty map is passed instead of null, so the scheme service always receives a mapping
    	// object.
    	if(migrationMappings==null) {
    		migrationMappings = new HashMap<>();
    	}
        issueSecuritySchemeService.assignSchemeToProject(creator, project.getId(), scheme.getId(), migrationMappings);
    }

    /**
     * <p>Assigns security scheme to certain project using current user as a {@code creator}.</p>
     *
     * @param project Project to which the scheme will be assigned
     * @param scheme Scheme to be assigned to the project
     * @param migrationMappings Security levels migration mappings from currently assigned scheme to {@code scheme}.
	 * 				{@code <K,V>} where K is oldLevelId and V is newLevelId
     */
    public void assignSecuritySchemeToProject(Project project, Scheme scheme, Map<Long, Long> migrationMappings)
    {
        // Unlike the four-argument overload, migrationMappings is passed through as given,
        // including null.
        issueSecuritySchemeService.assignSchemeToProject(jiraAuthenticationContext.getLoggedInUser(), project.getId(), scheme.getId(), migrationMappings);
    }
	


	/**
	 * Add custom role to issue security level
	 * 
	 * @param scheme
	 *            Scheme to which the level belongs
	 * @param roleName
	 *            Role name (see {@link SchemeEntity})
	 * @param groupName
	 *            Group parameter (see {@link SchemeEntity})
	 * @param securityLevel
	 *            Security level where the role will be created
	 * @return Added {@link SchemeEntity} object
	 * @throws GenericEntityException
	 */
	public SchemeEntity addRoleToSecurityLevel(Scheme scheme, String roleName, String groupName,
			IssueSecurityLevel securityLevel) throws GenericEntityException {
		SchemeEntity entity = new SchemeEntity(roleName, groupName, securityLevel.getId());
		GenericValue schemeGeneric = issueSecuritySchemeManager.getScheme(scheme.getId());
		issueSecuritySchemeManager.createSchemeEntity(schemeGeneric, entity);
		// Cached per-user security levels are cleared so the new role takes effect for users at
		// once.
		issueSecurityLevelManager.clearUsersLevels();
		return entity;
	}

	/**
	 * Set default security level
	 * 
	 * @param securityScheme
	 *            Security scheme to which the level belongs
	 * @param securityLevel
	 *            Security level to be set as default
	 * @throws GenericEntityException
	 */
	public void setDefaultLevel(Scheme securityScheme, IssueSecurityLevel securityLevel) throws GenericEntityException {
		GenericValue scheme = issueSecuritySchemeManager.getScheme(securityScheme.getId());
		// The default level is written straight into the scheme's stored record by field name and
		// then persisted.
		scheme.set("defaultlevel", securityLevel.getId());
		issueSecuritySchemeManager.updateScheme(scheme);
	}

	public IssueSecuritySchemeManager getIssueSecuritySchemeManager() {
		return issueSecuritySchemeManager;
	}

	public IssueSecurityLevelManager getIssueSecurityLevelManager() {
		return issueSecurityLevelManager;
	}

	public IssueSecuritySchemeService getIssueSecuritySchemeService() {
		return issueSecuritySchemeService;
	}

	public IssueSecurityLevelService getIssueSecurityLevelService() {
		return issueSecurityLevelService;
	}

}
