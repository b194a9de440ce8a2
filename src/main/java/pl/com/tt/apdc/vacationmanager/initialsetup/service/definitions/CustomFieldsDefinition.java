/*
 * Holds, as plain data, a field layout scheme and a field layout by name and description, together
 * with the plain fields and custom fields they should contain. Callers chain calls: addField or
 * addCustomField builds an entry bound to this instance, its setters tune it, and its add()
 * appends it to the matching list and returns this object for the next entry. A custom field entry
 * can also get a FieldFilter through defineFieldFilter, and the filter's define() attaches it to
 * that entry and hands the entry back. Nothing is stored until add() or define() runs, so a chain
 * that skips those calls loses its entry without any error.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomFieldsDefinition {

    private String customFieldLayoutSchemeName;
    private String customFieldLayoutSchemeDescription;
    private String customFieldLayoutName;
    private String customFieldLayoutDescription;

    private List<FieldDefinition> fieldDefinitionList;
    private List<CustomFieldDefinition> customFieldDefinitionList;

    /**
     * Kept so the inner builders' add() methods can return the enclosing object and let a chain go
     * on to the next entry; it always refers to this same instance.
     */
    private CustomFieldsDefinition customFieldsDefinition = this;

    /**
     * Each constant carries the full custom field type key that getName returns; the last four use
     * the platform's system custom field type keys.
     */
    public enum CustomFieldType {
        VM_DAYS_CHART("pl.com.tt.apdc.vacation-manager:admintextfield"),
        TEXTAREA("com.atlassian.jira.plugin.system.customfieldtypes:textarea"),
        DATE_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:datepicker"),
        USER_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:userpicker"),
        FLOAT("com.atlassian.jira.plugin.system.customfieldtypes:float");

        private final String name;

        CustomFieldType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Calls the no-argument constructor first so that both lists exist before the names are set;
     * without it, add() on an entry would hit a null list.
     */
    public CustomFieldsDefinition(String customFieldLayoutSchemeName, String customFieldLayoutSchemeDescription,
                                  String customFieldLayoutName, String customFieldLayoutDescription) {
        this();
        this.customFieldLayoutSchemeName = customFieldLayoutSchemeName;
        this.customFieldLayoutSchemeDescription = customFieldLayoutSchemeDescription;
        this.customFieldLayoutName = customFieldLayoutName;
        this.customFieldLayoutDescription = customFieldLayoutDescription;
    }

    /**
     * Creates empty lists for both kinds of entries; the four name and description fields stay
     * null until they are set.
     */
    public CustomFieldsDefinition() {
        this.fieldDefinitionList = new LinkedList<>();
        this.customFieldDefinitionList = new LinkedList<>();
    }

    public String getCustomFieldLayoutSchemeName() {return customFieldLayoutSchemeName;}
    public CustomFieldsDefinition setCustomFieldLayoutSchemeName(String customFieldLayoutSchemeName) {
        this.customFieldLayoutSchemeName = customFieldLayoutSchemeName;
        return this;
    }

    public String getCustomFieldLayoutSchemeDescription() {return customFieldLayoutSchemeDescription;}
    public CustomFieldsDefinition setCustomFieldLayoutSchemeDescription(String customFieldLayoutSchemeDescription) {
        this.customFieldLayoutSchemeDescription = customFieldLayoutSchemeDescription;
        return this;
    }

    public String getCustomFieldLayoutName() {return customFieldLayoutName;}
    public CustomFieldsDefinition setCustomFieldLayoutName(String customFieldLayoutName) {
        this.customFieldLayoutName = customFieldLayoutName;
        return this;
    }

    public String getCustomFieldLayoutDescription() {return customFieldLayoutDescription;}
    public CustomFieldsDefinition setCustomFieldLayoutDescription(String customFieldLayoutDescription) {
        this.customFieldLayoutDescription = customFieldLayoutDescription;
        return this;
    }

    /**
     * Returns the live list, so changes made through it change this definition; when the field has
     * been set to null it returns a new empty list that is not stored, so anything added to that
     * result is lost.
     */
    public List<CustomFieldDefinition> getCustomFieldDefinitionList() {
        if (customFieldDefinitionList == null) {
            return new LinkedList<>();
        }
        return customFieldDefinitionList;
    }

    /**
     * Replaces the list by reference; passing null makes the getter fall back to an empty list,
     * but CustomFieldDefinition.add() then throws NullPointerException because it uses the field
     * directly.
     */
    public CustomFieldsDefinition setCustomFieldDefinitionList(List<CustomFieldDefinition> customFieldDefinitionList) {
        this.customFieldDefinitionList = customFieldDefinitionList;
        return this;
    }

    /**
     * Same null fallback as getCustomFieldDefinitionList: a new, unstored empty list when the
     * field is null.
     */
    public List<FieldDefinition> getFieldDefinitionList() {
        if (fieldDefinitionList == null) {
            return new LinkedList<>();
        }
        return fieldDefinitionList;
    }

    public CustomFieldsDefinition setFieldDefinitionList(List<FieldDefinition> fieldDefinitionList) {
        this.fieldDefinitionList = fieldDefinitionList;
        return this;
    }

    /**
     * Only creates an entry bound to this instance; it joins customFieldDefinitionList when its
     * add() is called, e.g. addCustomField(name, desc,
     * CustomFieldType.FLOAT).setRequired(true).add() returns this with one more entry. The
     * searcher stays null on this path.
     */
    public CustomFieldDefinition addCustomField(String customFieldName, String customFieldDescription, CustomFieldType customFieldType) {
        return new CustomFieldDefinition(customFieldName, customFieldDescription, customFieldType);
    }

    /**
     * Like addCustomField, this creates a FieldDefinition that is not listed until its add() runs.
     */
    public FieldDefinition addField(String fieldName) {
        return new FieldDefinition(fieldName);
    }

    /**
     * Non-static inner class: each instance belongs to the CustomFieldsDefinition that created it
     * and appends to that object's fieldDefinitionList. Required and hidden both start false.
     */
    public class FieldDefinition {
        private String name;
        private boolean isRequired = false;
        private boolean isHidden = false;

        public FieldDefinition (String name) {
            this.name = name;
        }

        public String getFieldName() {
            return name;
        }
        public FieldDefinition setFieldName(String fieldName) {
            this.name = fieldName;
            return this;
        }

        public boolean isRequired() {return isRequired;}
        public FieldDefinition setRequired(boolean isRequired) {
            this.isRequired = isRequired;
            return this;
        }

        public boolean isHidden() {return isHidden;}
        public FieldDefinition setHidden(boolean isHidden) {
            this.isHidden = isHidden;
            return this;
        }

        /**
         * Appends this entry to the owner's list and returns the owner; calling it twice adds the
         * same object twice, because the list keeps duplicates.
         */
        public CustomFieldsDefinition add() {
            fieldDefinitionList.add(this);
            return customFieldsDefinition;
        }
    }

    /**
     * Custom field entry bound to its owning definition; the searcher and the field filter stay
     * null unless set, and required and hidden start false.
     */
    public class CustomFieldDefinition {
        private String customFieldName;
        private String customFieldDescription;
        private CustomFieldType customFieldType;
        private String customFieldSearcher;
        private FieldFilter fieldFilter;
        private boolean isRequired = false;
        private boolean isHidden = false;

        /**
         * Lets a FieldFilter built from this entry return to it from define(), so a chain can
         * continue with add().
         */
        private CustomFieldDefinition customFieldDefinition = this;

        /**
         * The searcher key can be given only through this constructor or setCustomFieldSearcher;
         * addCustomField uses the three-argument form.
         */
        public CustomFieldDefinition(String customFieldName, String customFieldDescription, CustomFieldType customFieldType, String customFieldSearcher) {
            this(customFieldName, customFieldDescription, customFieldType);
            this.customFieldSearcher = customFieldSearcher;
        }

        public CustomFieldDefinition(String customFieldName, String customFieldDescription, CustomFieldType customFieldType) {
            this();
            this.customFieldName = customFieldName;
            this.customFieldDescription = customFieldDescription;
            this.customFieldType = customFieldType;
        }

        public CustomFieldDefinition() {
        }

        public String getCustomFieldName() {return customFieldName;}
        public CustomFieldDefinition setCustomFieldName(String customFieldName) {
            this.customFieldName = customFieldName;
            return this;
        }

        public String getCustomFieldDescription() {return customFieldDescription;}
        public CustomFieldDefinition setCustomFieldDescription(String customFieldDescription) {
            this.customFieldDescription = customFieldDescription;
            return this;
        }

        public CustomFieldType getCustomFieldType() {return customFieldType;}
        public CustomFieldDefinition setCustomFieldType(CustomFieldType customFieldType) {
            this.customFieldType = customFieldType;
            return this;
        }

        public String getCustomFieldSearcher() {return customFieldSearcher;}
        public CustomFieldDefinition setCustomFieldSearcher(String customFieldSearcher) {
            this.customFieldSearcher = customFieldSearcher;
            return this;
        }

        public boolean isRequired() {return isRequired;}
        public CustomFieldDefinition setRequired(boolean required) {
            isRequired = required;
            return this;
        }

        public boolean isHidden() {return isHidden;}
        public CustomFieldDefinition setHidden(boolean hidden) {
            isHidden = hidden;
            return this;
        }

        /**
         * Same contract as FieldDefinition.add(): appends this entry to the owner's
         * customFieldDefinitionList and returns the owner.
         */
        public CustomFieldsDefinition add() {
            customFieldDefinitionList.add(this);
            return customFieldsDefinition;
        }

        /**
         * Null until a FieldFilter built from this entry has its define() called.
         */
        public FieldFilter getFieldFilter() {
            return fieldFilter;
        }

        /**
         * Builds a filter for this entry but does not attach it; only FieldFilter.define() stores
         * it in fieldFilter, replacing any earlier filter.
         */
        public FieldFilter defineFieldFilter() {
            return new FieldFilter();
        }

        public FieldFilter defineFieldFilter(boolean enabled, Collection<String> roles, Collection<String> groups) {
            return new FieldFilter(enabled, roles, groups);
        }

        /**
         * Access filter for one custom field: an enabled flag plus collections of role and group
         * names. The no-argument form starts with empty lists, so addRole and addGroup work at
         * once.
         */
        public class FieldFilter {
            boolean enabled;
            Collection<String> roles = new LinkedList<>();
            Collection<String> groups = new LinkedList<>();

            /**
             * Stores the given collections as they are, replacing the empty defaults; if either
             * one is null or does not support add, the matching addRole or addGroup call fails.
             */
            public  FieldFilter(boolean enabled, Collection<String> roles, Collection<String> groups) {
                this();
                this.enabled = enabled;
                this.roles = roles;
                this.groups = groups;
            }

            public  FieldFilter() {}

            public boolean isEnabled() {
                return this.enabled;
            }
            public FieldFilter setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public Collection<String> getRoles() {
                return this.roles;
            }
            public FieldFilter setRoles(Collection<String> roles) {
                this.roles = roles;
                return this;
            }

            public Collection<String> getGroups() {
                return this.groups;
            }
            public FieldFilter setGroups(Collection<String> groups) {
                this.groups = groups;
                return this;
            }

            public FieldFilter addGroup(String group) {
                this.groups.add(group);
                return this;
            }

            public FieldFilter addRole(String role) {
                this.roles.add(role);
                return this;
            }

            /**
             * Sets the enclosing entry's fieldFilter to this filter and returns that entry, e.g.
             * entry.defineFieldFilter().setEnabled(true).addRole(r).define().add().
             */
            public CustomFieldDefinition define() {
                fieldFilter = this;
                return customFieldDefinition;
            }
        }
    }

    /**
     * Plain holder for a map of CustomField objects keyed by string, a FieldLayoutScheme and a
     * FieldLayout; as a non-static inner class it needs a CustomFieldsDefinition instance to be
     * created, and its setters return void rather than chaining.
     */
    public class CustomFieldsDefinitionResult {
        private Map<String,CustomField> customFields;
        private FieldLayoutScheme fieldLayoutScheme;
        private FieldLayout fieldLayout;

        public CustomFieldsDefinitionResult() {}

        public CustomFieldsDefinitionResult(Map<String,CustomField> customFields, FieldLayoutScheme fieldLayoutScheme, FieldLayout fieldLayout) {
            this.customFields = customFields;
            this.fieldLayoutScheme = fieldLayoutScheme;
            this.fieldLayout = fieldLayout;
        }

        public Map<String,CustomField> getCustomFields() {
            return this.customFields;
        }
        public void setCustomFields(Map<String,CustomField> customFields) {
            this.customFields = customFields;
        }

        public FieldLayoutScheme getFieldLayoutScheme() {
            return this.fieldLayoutScheme;
        }
        public void setFieldLayoutScheme(FieldLayoutScheme fieldLayoutScheme) {
            this.fieldLayoutScheme = fieldLayoutScheme;
        }

        public FieldLayout getFieldLayout() {
            return this.fieldLayout;
        }
        public void setFieldLayout(FieldLayout fieldLayout) {
            this.fieldLayout = fieldLayout;
        }
    }
}
