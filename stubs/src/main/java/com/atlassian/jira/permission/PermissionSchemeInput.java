/*
 * Part of the stand-in for the host (Jira): what a new permission scheme is created from: its
 * name and grants (its description is not read, so not kept), put together with the Builder.
 */
package com.atlassian.jira.permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PermissionSchemeInput {

    private final String name;
    private final List<PermissionGrantInput> permissions;

    private PermissionSchemeInput(String name, List<PermissionGrantInput> permissions) {
        this.name = name;
        this.permissions = Collections.unmodifiableList(new ArrayList<>(permissions));
    }

    /** Read by the host's scheme store, which finds schemes by name. */
    public String getName() {
        return name;
    }

    /** Read by the host's scheme store. */
    public List<PermissionGrantInput> getPermissions() {
        return permissions;
    }

    /** Builds a PermissionSchemeInput. */
    public static class Builder {

        private final String name;
        private final List<PermissionGrantInput> permissions = new ArrayList<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder addPermissions(Iterable<PermissionGrantInput> permissions) {
            for (PermissionGrantInput permission : permissions) {
                this.permissions.add(permission);
            }
            return this;
        }

        public PermissionSchemeInput build() {
            return new PermissionSchemeInput(name, permissions);
        }
    }
}
