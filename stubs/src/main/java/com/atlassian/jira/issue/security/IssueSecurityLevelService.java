/*
 * Part of the stand-in for the host (Jira): creates issue security levels, validating first.
 */
package com.atlassian.jira.issue.security;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.user.ApplicationUser;

public interface IssueSecurityLevelService {

    CreateValidationResult validateCreate(ApplicationUser user, Long schemeId, String name, String description);

    ServiceOutcome<IssueSecurityLevel> create(ApplicationUser user, CreateValidationResult createValidationResult);

    /** Whether the level may be created, with its scheme and name. */
    class CreateValidationResult {

        private final boolean valid;
        private final Long schemeId;
        private final String name;

        public CreateValidationResult(boolean valid, Long schemeId, String name) {
            this.valid = valid;
            this.schemeId = schemeId;
            this.name = name;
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
    }
}
