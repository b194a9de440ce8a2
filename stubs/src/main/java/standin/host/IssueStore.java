/*
 * Part of the stand-in for the host (Jira): the issue store. It holds every issue and every
 * custom field of the host (the values live on the issues), and answers as the issue manager and
 * the custom field manager. The host's issue operations and workflow runner create issues here.
 */
package standin.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.UpdateIssueRequest;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

@Component
public class IssueStore implements IssueManager, CustomFieldManager {

    private static final String CUSTOM_FIELD_PREFIX = "customfield_";

    private final Map<Long, HostIssue> issues = new LinkedHashMap<>();
    private final Map<String, Integer> lastIssueNumbers = new HashMap<>();
    private final Map<Long, CustomField> customFields = new LinkedHashMap<>();
    private final Map<String, CustomFieldType> customFieldTypes = new HashMap<>();
    private long nextIssueId = 10000;
    private long nextCustomFieldId = 10000;

    /** Creates an issue in the project, keyed <project key>-<n>; the creator is its reporter. */
    public synchronized HostIssue createIssue(Project project, IssueType issueType, ApplicationUser creator) {
        int number = lastIssueNumbers.merge(project.getKey(), 1, Integer::sum);
        HostIssue issue = new HostIssue(nextIssueId++, project.getKey() + "-" + number, project, issueType, creator);
        issues.put(issue.getId(), issue);
        return issue;
    }

    @Override
    public synchronized MutableIssue getIssueObject(Long id) {
        return issues.get(id);
    }

    public synchronized MutableIssue getIssueObject(String key) {
        return issues.values().stream().filter(i -> i.getKey().equals(key)).findFirst().orElse(null);
    }

    /** Every stored issue. */
    public synchronized List<Issue> getIssues() {
        return new ArrayList<>(issues.values());
    }

    /** The issue object is the stored state, so storing it again is all there is to do. */
    @Override
    public synchronized Issue updateIssue(ApplicationUser user, MutableIssue issue, UpdateIssueRequest updateIssueRequest) {
        issues.put(issue.getId(), (HostIssue) issue);
        return issue;
    }

    @Override
    public synchronized void deleteIssueNoEvent(Issue issue) {
        issues.remove(issue.getId());
    }

    /** The custom field type with this key (a type is known by its key only). */
    @Override
    public synchronized CustomFieldType getCustomFieldType(String key) {
        return customFieldTypes.computeIfAbsent(key, k -> () -> k);
    }

    /** The searcher with this key (nothing of it is kept). */
    @Override
    public CustomFieldSearcher getCustomFieldSearcher(String key) {
        return new CustomFieldSearcher() { };
    }

    /**
     * Creates a custom field of that type under a new id. Every custom field here applies to every
     * project and issue type, so the description, searcher, contexts and issue types are not kept.
     */
    @Override
    public synchronized CustomField createCustomField(String fieldName, String description, CustomFieldType fieldType,
                                                      CustomFieldSearcher customFieldSearcher, List contexts, List<IssueType> issueTypes) {
        CustomField customField = new HostCustomField(nextCustomFieldId++, fieldName, fieldType);
        customFields.put(customField.getIdAsLong(), customField);
        return customField;
    }

    /** The field with the id "customfield_<n>", or null. */
    @Override
    public synchronized CustomField getCustomFieldObject(String id) {
        if (id == null || !id.startsWith(CUSTOM_FIELD_PREFIX)) {
            return null;
        }
        try {
            return customFields.get(Long.valueOf(id.substring(CUSTOM_FIELD_PREFIX.length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public synchronized CustomField getCustomFieldObject(Long id) {
        return customFields.get(id);
    }

    @Override
    public synchronized List<CustomField> getCustomFieldObjects() {
        return new ArrayList<>(customFields.values());
    }

    /** Every custom field here applies to every project and issue type. */
    @Override
    public List<CustomField> getCustomFieldObjects(Long projectId, String issueTypeId) {
        return getCustomFieldObjects();
    }
}
