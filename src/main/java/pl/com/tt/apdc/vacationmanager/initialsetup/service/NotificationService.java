package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service for managing the notification schemes
 */
@Component
public class NotificationService {

	private static final Logger log = LoggerFactory.getLogger(NotificationService.class);

	private final NotificationSchemeManager notificationSchemeManager;

	/**
	 * Enum with supported {@link NotificationRole}`s <br>
	 * Enum with Notification types mapped as {@link SchemeEntity} roles
	 */
	public enum NotificationRole {
		/**
		 * Each constant carries the role string stored as the type of a notification scheme
		 * entity.
		 */
		CURRENT_ASSIGNEE("Current_Assignee"), REPORTER("Current_Reporter"), CURRENT_USER("Remote_User"),
		PROJECT_LEAD("Project_Lead"), COMPONENT_LEAD("Component_Lead"), ALL_WATCHERS("All_Watchers");

		private String id;

		NotificationRole(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Enumeration of the supported {@link NotificationEvent}`s <br>
	 * Enumeration of the supported Notification types mapped as
	 * {@link SchemeEntity} types
	 * 
	 */
	public enum NotificationEvent {
		/**
		 * Constants are listed by meaning, not in ID order; the IDs are the event type IDs stored
		 * in the scheme entities.
		 */
		ISSUE_CREATED(1L), ISSUE_UPDATED(2L), ISSUE_ASSIGNED(3L), ISSUE_RESOLVED(4L), ISSUE_CLOSED(5L),
		ISSUE_COMMENTED(6L), ISSUE_COMMENT_EDITED(14L), ISSUE_COMMENT_DELETED(17L), ISSUE_REOPENED(7L),
		ISSUE_DELETED(8L), ISSUE_MOVED(9L), WORK_LOGGED_ON_ISSUE(10L), WORK_STARTED_ON_ISSUE(11L),
		WORK_STOPPED_ON_ISSUE(12L), ISSUE_WORKLOG_UPDATED(15L), ISSUE_WORKLOG_DELETED(16L), GENERIC_EVENT(13L);

		private long id;

		NotificationEvent(Long id) {
			this.id = id;
		}

		public long getId() {
			return id;
		}
	}

	@Autowired
	public NotificationService(
			@ComponentImport NotificationSchemeManager notificationSchemeManager) {
		super();
		this.notificationSchemeManager = notificationSchemeManager;
	}

	/**
	 * Creates a Notification Scheme
	 * 
	 * @param name Name of the scheme that will be created
	 * @param description Description of the scheme that will be created
	 * @param schemeEntites List of scheme entities bound to that scheme
	 * @return Created {@link Scheme} object
	 */
	public Scheme createNotificationScheme(String name, String description, List<SchemeEntity> schemeEntites) {
		// With no entities only an empty scheme is created.
		if (schemeEntites == null) {
			return notificationSchemeManager.createSchemeObject(validateAndChangeIfNecessaryNotificationSchemeName(name), description);
		}
		// The random ID only fills the constructor; the scheme manager creates the stored scheme
		// and its entities from this object.
		Scheme s = new Scheme(new Random().nextLong(), "NotificationScheme", validateAndChangeIfNecessaryNotificationSchemeName(name),
				description, schemeEntites);
		return notificationSchemeManager.createSchemeAndEntities(s);
	}
	
    private String validateAndChangeIfNecessaryNotificationSchemeName(String name) {
		final String unchangedName = name;
		int i = 1;
		// Suffixes are tried from "_1" upward on the original name until one is free.
		while (checkIfNotificationSchemeNameExists(name)) {
			name = unchangedName.concat("_" + i);
			log.info("Notification Scheme name '{}' already exists, adding suffix _{}", name, i);
			i++;
		}
    	return name;
    }

    /**
     * Check if notification scheme with the specified name already exists</br>
     * Test the scheme name before creating it
     * 
     * @param name Name to be tested
     * @return true if notification scheme exists, otherwise false
     */
    public boolean checkIfNotificationSchemeNameExists(String name) {
    	if(notificationSchemeManager.getSchemeObject(name) != null) {
    		return true;
    	}
		return false;
    }

	/**
	 * Creates a new scheme entity for the notification scheme
	 * 
	 * @param role Role that will be set in newly created Scheme Entity
	 * @param name Name that will be set in newly created Scheme Entity
	 * @param event Event that will be set in newly created Scheme Entity
	 * @return Created {@link SchemeEntity} object
	 */
	public SchemeEntity createSchemeEntity(NotificationRole role, String name, NotificationEvent event) {
		// The event ID becomes the entity's template/event parameter and the name its parameter
		// value.
		return new SchemeEntity(role.getId(), name, event.getId());
	}

    /**
     * <p>Assigns specified scheme to a project</p>
     * 
     * @param p Project that the scheme will be assigned to
     * @param s Scheme that will be assigned
     */
    public void assignSchemeToProject(Project p, Scheme s) {
    	notificationSchemeManager.addSchemeToProject(p, s);
    }

}
