/*
 * Part of the stand-in for the host (Jira): the issue security scheme store.
 */
package com.atlassian.jira.issue.security;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

/**
 * Declares only six of the methods of Jira's interface, which has many more through SchemeManager.
 */
public interface IssueSecuritySchemeManager {

    Long getSchemeIdFor(Project project);

    Scheme createSchemeObject(String name, String description);

    Scheme getSchemeObject(String name);

    GenericValue getScheme(Long id) throws GenericEntityException;

    GenericValue createSchemeEntity(GenericValue scheme, SchemeEntity schemeEntity) throws GenericEntityException;

    void updateScheme(GenericValue scheme) throws GenericEntityException;
}
