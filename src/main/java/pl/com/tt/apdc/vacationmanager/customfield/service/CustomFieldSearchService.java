/*
 * Looks up Jira custom fields through the injected CustomFieldManager and keeps only those whose
 * custom field type key equals the key of a chosen CustomFieldTypeDefinition. ANY acts as a
 * wildcard: both lookups accept every field when it is passed, whatever the field's type key.
 */
package pl.com.tt.apdc.vacationmanager.customfield.service;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomFieldSearchService {

    private final CustomFieldManager customFieldManager;

    /**
     * Each constant carries the exact custom field type key that the lookups compare against; ANY
     * is recognised by identity in both methods rather than by its key.
     */
    public enum CustomFieldTypeDefinition {
        NUMBER("com.atlassian.jira.plugin.system.customfieldtypes:float"),
        DATE("com.atlassian.jira.plugin.system.customfieldtypes:datetime"),
        DATE_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:datepicker"),
        VM_DAYS_CHART("pl.com.tt.apdc.vacation-manager:admintextfield"),
        USER_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:userpicker"),
        TEXT_AREA("com.atlassian.jira.plugin.system.customfieldtypes:textarea"),
        ANY("any");

        private String key;

        CustomFieldTypeDefinition(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    @Autowired
    public CustomFieldSearchService(@ComponentImport CustomFieldManager customFieldManager) {
        this.customFieldManager = customFieldManager;
    }

    /**
     * Returns empty both when no field has this id and when the field exists with another type
     * key; for example, a datepicker field requested as DATE gives empty, because DATE holds the
     * datetime key.
     */
    public Optional<CustomField> getByType(String id, CustomFieldTypeDefinition type) {
        CustomField cf = customFieldManager.getCustomFieldObject(id);
        if (cf == null) {
            return Optional.empty();
        } else if (cf.getCustomFieldType().getKey().compareTo(type.getKey()) == 0 || type == CustomFieldTypeDefinition.ANY) {
            return Optional.of(cf);
        }
        return Optional.empty();
    }

    /**
     * Scans every custom field on each call; the result may be empty but is never null.
     */
    public List<CustomField> getAllFieldsWithType(CustomFieldTypeDefinition type) {
        return customFieldManager.getCustomFieldObjects().stream()
                .filter(field -> field.getCustomFieldType().getKey().compareTo(type.key) == 0 ||
                        type == CustomFieldTypeDefinition.ANY).collect(Collectors.toList());
    }
}
