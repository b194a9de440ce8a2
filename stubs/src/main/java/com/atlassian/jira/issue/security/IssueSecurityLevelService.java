/*
 * Part of the stand-in for the host (Jira): creates issue security levels, validating first.
 */
package com.atlassian.jira.issue.security;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;

public interface IssueSecurityLevelService {

    CreateValidationResult validateCreate(ApplicationUser user, Long schemeId, String name, String description);

    ServiceOutcome<IssueSecurityLevel> create(ApplicationUser user, CreateValidationResult createValidationResult);

    /** Whether the level may be created, with what it is made of. */
    class CreateValidationResult {

        private final boolean valid;
        private final Long schemeId;
        private final String name;
        private final String description;

        public CreateValidationResult(boolean valid, Long schemeId, String name, String description) {
            this.valid = valid;
            this.schemeId = schemeId;
            this.name = name;
            this.description = description;
        }

        public boolean isValid() {
            return valid;
        }

        public Long getSchemeId() {
            return schemeId;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
