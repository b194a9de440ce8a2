/*
 * Part of the stand-in for the host (Jira): the custom field registry, by id ("customfield_<n>") or by
 * number.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.List;

public interface CustomFieldManager {

    CustomField getCustomFieldObject(String id);

    CustomField getCustomFieldObject(Long id);

    List<CustomField> getCustomFieldObjects();

    List<CustomField> getCustomFieldObjects(Long projectId, String issueTypeId);

    CustomFieldType getCustomFieldType(String key);

    CustomFieldSearcher getCustomFieldSearcher(String key);

    /** contexts as CustomFieldUtils builds them; a null issue type stands for all issue types. */
    CustomField createCustomField(String fieldName, String description, CustomFieldType fieldType,
                                  CustomFieldSearcher customFieldSearcher, List contexts, List<IssueType> issueTypes);
}
