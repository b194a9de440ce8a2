/*
 * Part of the stand-in for the host (Jira): the services the host hands to a custom field type's
 * constructor (value store, config store, text length check). The stand-in's field values live
 * in IssueStore, so these hold nothing of their own.
 */
package standin.host;

import org.springframework.stereotype.Component;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.TextFieldCharacterLengthValidator;

@Component
public class HostCustomFieldTypeSupport implements CustomFieldValuePersister, GenericConfigManager,
        TextFieldCharacterLengthValidator {
}
