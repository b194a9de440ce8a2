/*
 * Part of the stand-in for the host (Jira): what a new project is made of, put together with its
 * Builder. Lead, name and key are kept; description and project type are not read, so not kept.
 */
package com.atlassian.jira.bc.project;

import com.atlassian.jira.project.type.ProjectTypeKey;
import com.atlassian.jira.user.ApplicationUser;

public class ProjectCreationData {

    private final ApplicationUser lead;
    private final String name;
    private final String key;

    private ProjectCreationData(Builder builder) {
        this.lead = builder.lead;
        this.name = builder.name;
        this.key = builder.key;
    }

    public ApplicationUser getLead() {
        return lead;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    /** Builds the data of a new project. */
    public static class Builder {

        private ApplicationUser lead;
        private String name;
        private String key;

        public Builder withLead(ApplicationUser lead) {
            this.lead = lead;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withKey(String key) {
            this.key = key;
            return this;
        }

        public Builder withDescription(String description) {
            return this;
        }

        public Builder withType(ProjectTypeKey projectTypeKey) {
            return this;
        }

        public ProjectCreationData build() {
            return new ProjectCreationData(this);
        }
    }
}
