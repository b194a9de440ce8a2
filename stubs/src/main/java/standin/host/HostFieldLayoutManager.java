/*
 * Part of the stand-in for the host (Jira): field layouts (field configurations), field layout
 * schemes and which scheme each project uses. A layout holds an item per field (the system fields
 * below and every custom field there was when it was made) with its hidden and required flags; a
 * scheme maps issue type ids (null: the default entry) to layout ids. An issue's layout is the one
 * its project's scheme gives for its type, else the default layout.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
    private static final List<String> REQUIRED_SYSTEM_FIELD_IDS = Arrays.asList("summary", "issuetype");

    private final CustomFieldManager customFieldManager;
    private final Map<Long, Layout> layouts = new LinkedHashMap<>();
    private final Map<Long, LayoutScheme> schemes = new LinkedHashMap<>();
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
                Map<String, Long> entries = schemes.get(schemeId).layoutIds;
                Long layoutId = entries.containsKey(issue.getIssueTypeId()) ? entries.get(issue.getIssueTypeId()) : entries.get(null);
                if (layoutId != null) {
                    return layouts.get(layoutId);
                }
            }
        }
        return newLayout(null, "Default Field Configuration", null);
    }

    @Override
    public synchronized FieldLayoutScheme createFieldLayoutScheme(String name, String description) {
        LayoutScheme scheme = new LayoutScheme(nextId++, name, description);
        schemes.put(scheme.getId(), scheme);
        return scheme;
    }

    @Override
    public synchronized EditableFieldLayout createEditableFieldLayout(String name, String description) {
        Layout layout = newLayout(nextId++, name, description);
        layouts.put(layout.getId(), layout);
        return layout;
    }

    @Override
    public synchronized void createFieldLayoutSchemeEntity(FieldLayoutScheme fieldLayoutScheme, String issueTypeId, Long fieldLayoutId) {
        schemes.get(fieldLayoutScheme.getId()).layoutIds.put(issueTypeId, fieldLayoutId);
    }

    /** The project uses this scheme from now on, in place of any earlier one. */
    @Override
    public synchronized void addSchemeAssociation(Project project, Long fieldLayoutSchemeId) {
        schemeIdsByProjectId.put(project.getId(), fieldLayoutSchemeId);
    }

    /** The layout with this id, or null. */
    public synchronized Layout getLayout(Long id) {
        return layouts.get(id);
    }

    /** The field layout scheme the project uses, or null. */
    public synchronized LayoutScheme getSchemeForProject(Project project) {
        Long id = schemeIdsByProjectId.get(project.getId());
        return id == null ? null : schemes.get(id);
    }

    private Layout newLayout(Long id, String name, String description) {
        List<Item> items = new ArrayList<>();
        for (String fieldId : SYSTEM_FIELD_IDS) {
            items.add(new Item(new SystemField(fieldId), REQUIRED_SYSTEM_FIELD_IDS.contains(fieldId)));
        }
        for (CustomField customField : customFieldManager.getCustomFieldObjects()) {
            items.add(new Item(customField, false));
        }
        return new Layout(id, name, description, items);
    }

    /** A field layout; its items are changed in place. */
    public static class Layout implements EditableFieldLayout {

        private final Long id;
        private final String name;
        private final String description;
        private final List<Item> items;

        Layout(Long id, String name, String description, List<Item> items) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.items = items;
        }

        @Override
        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public synchronized List<FieldLayoutItem> getFieldLayoutItems() {
            return new ArrayList<>(items);
        }

        /** The item of the field with this id, or null. */
        @Override
        public synchronized FieldLayoutItem getFieldLayoutItem(String fieldId) {
            for (Item item : items) {
                if (item.getOrderableField().getId().equals(fieldId)) {
                    return item;
                }
            }
            return null;
        }

        /** The field's item; a field the layout has no item for gets a new optional, visible one. */
        @Override
        public synchronized FieldLayoutItem getFieldLayoutItem(OrderableField orderableField) {
            FieldLayoutItem item = getFieldLayoutItem(orderableField.getId());
            return item != null ? item : new Item(orderableField, false);
        }

        @Override
        public synchronized void show(FieldLayoutItem fieldLayoutItem) {
            item(fieldLayoutItem).hidden = false;
        }

        @Override
        public synchronized void hide(FieldLayoutItem fieldLayoutItem) {
            item(fieldLayoutItem).hidden = true;
        }

        @Override
        public synchronized void makeRequired(FieldLayoutItem fieldLayoutItem) {
            item(fieldLayoutItem).required = true;
        }

        @Override
        public synchronized void makeOptional(FieldLayoutItem fieldLayoutItem) {
            item(fieldLayoutItem).required = false;
        }

        private Item item(FieldLayoutItem fieldLayoutItem) {
            return (Item) getFieldLayoutItem(fieldLayoutItem.getOrderableField().getId());
        }

        @Override
        public String toString() {
            return name + " (" + id + ")";
        }
    }

    /** One field's place in a layout: hidden or not, required or not. */
    public static class Item implements FieldLayoutItem {

        private final OrderableField orderableField;
        private volatile boolean hidden;
        private volatile boolean required;

        Item(OrderableField orderableField, boolean required) {
            this.orderableField = orderableField;
            this.required = required;
        }

        @Override
        public OrderableField getOrderableField() {
            return orderableField;
        }

        public boolean isHidden() {
            return hidden;
        }

        public boolean isRequired() {
            return required;
        }

        @Override
        public String toString() {
            return orderableField.getId() + (hidden ? " hidden" : "") + (required ? " required" : "");
        }
    }

    /** A field layout scheme: layout ids by issue type id (null: the default entry). */
    public static class LayoutScheme implements FieldLayoutScheme {

        private final Long id;
        private final String name;
        private final String description;
        private final Map<String, Long> layoutIds = new LinkedHashMap<>();

        LayoutScheme(Long id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        @Override
        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Map<String, Long> getLayoutIds() {
            return Collections.unmodifiableMap(layoutIds);
        }

        @Override
        public String toString() {
            return name + " (" + id + ")";
        }
    }

    /** A system field, known by its id. */
    private static class SystemField implements OrderableField {

        private final String id;

        SystemField(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
