/*
 * Part of the stand-in for the host (Jira): one entry of a scheme: its type, its parameter and
 * the template (event or security level id) it belongs to.
 */
package com.atlassian.jira.scheme;

import java.util.Objects;

public class SchemeEntity {

    private final String type;
    private final String parameter;
    private final Object entityTypeId;

    public SchemeEntity(String type, String parameter, Object entityTypeId) {
        this.type = type;
        this.parameter = parameter;
        this.entityTypeId = entityTypeId;
    }

    /** Read by the host's scheme stores. */
    public String getType() {
        return type;
    }

    /** Read by the host's scheme stores. */
    public String getParameter() {
        return parameter;
    }

    /** Read by the host's scheme stores. */
    public Object getEntityTypeId() {
        return entityTypeId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SchemeEntity)) {
            return false;
        }
        SchemeEntity other = (SchemeEntity) o;
        return Objects.equals(type, other.type) && Objects.equals(parameter, other.parameter)
                && Objects.equals(entityTypeId, other.entityTypeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, parameter, entityTypeId);
    }

    @Override
    public String toString() {
        return type + "(" + parameter + ") for " + entityTypeId;
    }
}
