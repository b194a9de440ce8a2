/*
 * Part of the stand-in for the host (Jira): a scheme (notification, permission or issue
 * security): id, type, name, description and its entities.
 */
package com.atlassian.jira.scheme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class Scheme {

    private final Long id;
    private final String type;
    private final String name;
    private final String description;
    private final Collection<SchemeEntity> entities;

    public Scheme(Long id, String type, String name, String description, Collection<SchemeEntity> entities) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.entities = entities == null ? new ArrayList<>() : new ArrayList<>(entities);
    }

    public Long getId() {
        return id;
    }

    /** Read by the host's scheme stores, which find schemes by name. */
    public String getName() {
        return name;
    }

    /** Read by the host's scheme stores. */
    public String getType() {
        return type;
    }

    /** Read by the host's scheme stores. */
    public String getDescription() {
        return description;
    }

    /** Read by the host's scheme stores. */
    public Collection<SchemeEntity> getEntities() {
        return entities;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Scheme)) {
            return false;
        }
        Scheme other = (Scheme) o;
        return Objects.equals(id, other.id) && Objects.equals(type, other.type) && Objects.equals(name, other.name)
                && Objects.equals(description, other.description) && Objects.equals(entities, other.entities);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, name, description, entities);
    }

    @Override
    public String toString() {
        return type + " " + name + " (" + id + ")";
    }
}
