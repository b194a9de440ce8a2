/*
 * Part of the stand-in for the host (Jira): checks a new project's data before the project is created.
 */
package com.atlassian.jira.bc.project;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

public interface ProjectService {

    CreateProjectValidationResult validateCreateProject(ApplicationUser user, ProjectCreationData projectCreationData);

    /** The errors found in a new project's data; valid when there are none. */
    class CreateProjectValidationResult {

        private final ErrorCollection errorCollection;

        public CreateProjectValidationResult(ErrorCollection errorCollection) {
            this.errorCollection = errorCollection;
        }

        public boolean isValid() {
            return !errorCollection.hasAnyErrors();
        }

        public ErrorCollection getErrorCollection() {
            return errorCollection;
        }
    }
}
