/*
 * Part of the stand-in for the host (Jira): a scheme (notification, permission, workflow or
 * issue security), known by its id, type and name. Its description and entities are not read, so
 * not kept.
 */
package com.atlassian.jira.scheme;

import java.util.Collection;

public class Scheme {

    private final Long id;
    private final String type;
    private final String name;

    public Scheme(Long id, String type, String name, String description, Collection<SchemeEntity> entities) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    /** Read by the host's scheme stores, which find schemes by name. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return type + " " + name + " (" + id + ")";
    }
}
