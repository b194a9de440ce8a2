package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.icon.IconType;
import com.atlassian.jira.issue.customfields.CustomFieldUtils;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Issue Types service
 */
@Component
public class IssueTypesService {
	
	private static final Logger log = LoggerFactory.getLogger(IssueTypesService.class);
	
	private final IssueTypeSchemeManager issueTypeSchemeManager;
	
	private final IssueTypeManager issueTypeManager;
	
	private final FieldConfigSchemeManager configSchemeManager;
	
	private final ProjectManager projectManager;
	
	private final FieldManager fieldManager;
	
	private final AvatarManager avatarManager;
	
	@Autowired
	public IssueTypesService( 
			@ComponentImport IssueTypeSchemeManager issueTypeSchemeManager,
			@ComponentImport IssueTypeManager issueTypeManager,
			@ComponentImport FieldConfigSchemeManager configSchemeManager,
			@ComponentImport ProjectManager projectManager,
			@ComponentImport FieldManager fieldManager,
			@ComponentImport AvatarManager avatarManager) {
		super();
		this.issueTypeManager = issueTypeManager;
		this.issueTypeSchemeManager = issueTypeSchemeManager;
		this.configSchemeManager = configSchemeManager;
		this.projectManager = projectManager;
		this.fieldManager = fieldManager;
		this.avatarManager = avatarManager;
	}
	
	/**
	 * <p> Creates new Issue Type Scheme </p>
	 * 
	 * @param name Name of scheme to be created
	 * @param description Description of scheme to be created
	 * @param associatedIssueTypeIdsList List of associated issue types ID's
	 * @return Created {@link FieldConfigScheme} object
	 */
	public FieldConfigScheme createIssueTypeScheme(String name, String description, List<String> associatedIssueTypeIdsList) {
		// The name may be changed by a suffix when taken; the returned scheme carries the name
		// actually used.
		return this.issueTypeSchemeManager.create(validateAndChangeIfNecessaryIssueTypeSchemeName(name), description, associatedIssueTypeIdsList);
	}
	
    /**
     * Same rule as the other schemes: "X", then "X_1", "X_2", always built from the original name.
     */
    private String validateAndChangeIfNecessaryIssueTypeSchemeName(String name) {
		final String unchangedName = name;
		int i = 1;
		while (checkIfIssueTypeSchemeNameExists(name)) {
			name = unchangedName.concat("_" + i);
			log.info("IssueType Scheme name '{}' already exists, adding suffix _{}", name, i);
			i++;
		}
    	return name;
    }
	
	/**
	 * Creates a new custom issue type
	 * 
	 * @param name Name of issue type that will be created
	 * @param description Description of issue type that will be created
	 * @param avatarId ID of the avatar from {@link AvatarManager}
	 * @return Created {@link IssueType} object
	 */
	public IssueType createNewIssueType(String name, String description, Long avatarId){
        // A null avatar falls back to the platform default issue-type icon.
        if(avatarId == null) {
            avatarId = avatarManager.getDefaultAvatarId(IconType.ISSUE_TYPE_ICON_TYPE);
        }
        IssueType issueType = issueTypeManager.createIssueType(name, description, avatarId);
        
        // A newly created type is removed from every existing issue type scheme, so it only shows
        // up where it is added explicitly.
        issueTypeSchemeManager.removeOptionFromAllSchemes(issueType.getId());
        
        return issueType;
}	
	
    /**
     * Assigns issue type scheme to a project
     * 
     * @param p Project
     * @param fieldConfigScheme IssueType scheme to be assigned
     */
	public void assignIssueTypeSchemeToProject(Project p, FieldConfigScheme fieldConfigScheme) {
		// Replaces the scheme's contexts with this one project, not adding to existing ones.
		final Long[] ids={p.getId()};
        List contexts = CustomFieldUtils.buildJiraIssueContexts(false, ids, projectManager);
        
        configSchemeManager.updateFieldConfigScheme(fieldConfigScheme, contexts, fieldManager.getConfigurableField("issuetype"));
		
	}
	
    /**
     * Check if issue type scheme with specified name already exists
     * 
     * @param schemeName Name of scheme to be tested
     * @return true if scheme exists, otherwise false
     */
    public boolean checkIfIssueTypeSchemeNameExists(String schemeName) {
    	List<FieldConfigScheme> l = issueTypeSchemeManager.getAllSchemes();
    	for( FieldConfigScheme fcs : l ){
    	    // Comparison ignores case, so "Leave" and "leave" count as the same name, unlike the
    	    // exact lookups used for the other scheme kinds.
    	    if( fcs.getName().equalsIgnoreCase(schemeName) )
    	    	return true;
    	}
		return false;
    }
	
    /**
     * Adds issue type to the issue type scheme
     * 
     * @param fieldConfigScheme Scheme where the issue type will be added
     * @param issueType Issue type that will be added
     */
	public void addIssueTypeToScheme(FieldConfigScheme fieldConfigScheme, IssueType issueType) {
		// The list is the scheme's own issue types, whether or not a project uses the scheme yet.
		List<String> issueTypes = getAssociatedIssueTypeIdsForFieldConfigScheme(fieldConfigScheme);
		issueTypes.add(issueType.getId());
		issueTypeSchemeManager.update(fieldConfigScheme, issueTypes);
	}
	
    /**
     * Removes issue type from scheme
     * 
     * @param fieldConfigScheme Scheme from where the issue type will be removed
     * @param issueType Issue Type to be removed
     * @return true if it was successfully removed, otherwise false
     */
	public boolean removeIssueTypeFromScheme(FieldConfigScheme fieldConfigScheme, IssueType issueType) {
		List<String> issueTypes = getAssociatedIssueTypeIdsForFieldConfigScheme(fieldConfigScheme);
		
		// Returns false, and does not update, when the type was not in the list.
		if(issueTypes.remove(issueType.getId())) {
			issueTypeSchemeManager.update(fieldConfigScheme, issueTypes);
			return true;
		}
		return false;
	}
	
    private List<String> getAssociatedIssueTypeIdsForFieldConfigScheme(final FieldConfigScheme scheme)
    {
        // The scheme's own configuration holds each of its issue type ids once, however many
        // projects use it.
        return new LinkedList<String>(ComponentAccessor.getComponent(OptionSetManager.class)
                .getOptionsForConfig(scheme.getOneAndOnlyConfig()).getOptionIds());
    }
}
