/*
 * Part of the stand-in for the host (Jira): field layouts (field configurations), field layout
 * schemes and which scheme each project uses. A layout holds an item per field (the system fields
 * below and every custom field there was when it was made); whether an item is hidden or required
 * is not read, so not kept. A scheme maps issue type ids (null: the default entry) to layout ids.
 * An issue's layout is the one its project's scheme gives for its type, else the default layout.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;
import com.atlassian.jira.project.Project;

@Component
public class HostFieldLayoutManager implements FieldLayoutManager {

    private static final List<String> SYSTEM_FIELD_IDS = Arrays.asList("summary", "issuetype", "security", "priority",
            "duedate", "components", "fixVersions", "versions", "assignee", "reporter", "environment", "description",
            "timetracking", "labels", "attachment", "comment");

    private final CustomFieldManager customFieldManager;
    private final Map<Long, Layout> layouts = new LinkedHashMap<>();
    /** Each scheme's layout ids by issue type id, by scheme id. */
    private final Map<Long, Map<String, Long>> schemes = new LinkedHashMap<>();
    private final Map<Long, Long> schemeIdsByProjectId = new HashMap<>();
    private long nextId = 10000;

    public HostFieldLayoutManager(CustomFieldManager customFieldManager) {
        this.customFieldManager = customFieldManager;
    }

    @Override
    public synchronized FieldLayout getFieldLayout(Issue issue) {
        if (issue instanceof HostIssue) {
            Long schemeId = schemeIdsByProjectId.get(((HostIssue) issue).getProjectObject().getId());
            if (schemeId != null) {
                Map<String, Long> entries = schemes.get(schemeId);
                Long layoutId = entries.containsKey(issue.getIssueTypeId()) ? entries.get(issue.getIssueTypeId()) : entries.get(null);
                if (layoutId != null) {
                    return layouts.get(layoutId);
                }
            }
        }
        return newLayout(null);
    }

    @Override
    public synchronized FieldLayoutScheme createFieldLayoutScheme(String name, String description) {
        Long id = nextId++;
        schemes.put(id, new LinkedHashMap<>());
        return () -> id;
    }

    @Override
    public synchronized EditableFieldLayout createEditableFieldLayout(String name, String description) {
        Layout layout = newLayout(nextId++);
        layouts.put(layout.getId(), layout);
        return layout;
    }

    @Override
    public synchronized void createFieldLayoutSchemeEntity(FieldLayoutScheme fieldLayoutScheme, String issueTypeId, Long fieldLayoutId) {
        schemes.get(fieldLayoutScheme.getId()).put(issueTypeId, fieldLayoutId);
    }

    /** The project uses this scheme from now on, in place of any earlier one. */
    @Override
    public synchronized void addSchemeAssociation(Project project, Long fieldLayoutSchemeId) {
        schemeIdsByProjectId.put(project.getId(), fieldLayoutSchemeId);
    }

    private Layout newLayout(Long id) {
        List<FieldLayoutItem> items = new ArrayList<>();
        for (String fieldId : SYSTEM_FIELD_IDS) {
            OrderableField systemField = () -> fieldId;
            items.add(() -> systemField);
        }
        for (CustomField customField : customFieldManager.getCustomFieldObjects()) {
            items.add(() -> customField);
        }
        return new Layout(id, items);
    }

    /** A field layout: an item per field. */
    private static class Layout implements EditableFieldLayout {

        private final Long id;
        private final List<FieldLayoutItem> items;

        Layout(Long id, List<FieldLayoutItem> items) {
            this.id = id;
            this.items = items;
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public List<FieldLayoutItem> getFieldLayoutItems() {
            return new ArrayList<>(items);
        }

        /** The item of the field with this id, or null. */
        @Override
        public FieldLayoutItem getFieldLayoutItem(String fieldId) {
            for (FieldLayoutItem item : items) {
                if (item.getOrderableField().getId().equals(fieldId)) {
                    return item;
                }
            }
            return null;
        }

        /** The field's item; a field the layout has no item for gets a new one. */
        @Override
        public FieldLayoutItem getFieldLayoutItem(OrderableField orderableField) {
            FieldLayoutItem item = getFieldLayoutItem(orderableField.getId());
            return item != null ? item : () -> orderableField;
        }

        @Override
        public void show(FieldLayoutItem fieldLayoutItem) {
        }

        @Override
        public void hide(FieldLayoutItem fieldLayoutItem) {
        }

        @Override
        public void makeRequired(FieldLayoutItem fieldLayoutItem) {
        }

        @Override
        public void makeOptional(FieldLayoutItem fieldLayoutItem) {
        }
    }
}
