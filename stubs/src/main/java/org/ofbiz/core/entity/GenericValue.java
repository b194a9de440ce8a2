/*
 * Part of the stand-in for the host (Jira): one stored record of the entity engine: field values
 * by name.
 */
package org.ofbiz.core.entity;

import java.util.HashMap;
import java.util.Map;

public class GenericValue {

    private final Map<String, Object> fields = new HashMap<>();

    public void set(String name, Object value) {
        fields.put(name, value);
    }

    /** Read by the host's stores. */
    public Object get(String name) {
        return fields.get(name);
    }
}
