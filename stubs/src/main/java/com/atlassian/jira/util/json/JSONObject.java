/*
 * Part of the stand-in for the host (Jira): a JSON object built by name. append(name, value)
 * adds the value to the array held under that name (starting the array when the name is new);
 * toString gives the object's JSON text.
 */
package com.atlassian.jira.util.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSONObject {

    /**
     * Keys come out in the order they were first appended, while the host's JSONObject keeps a
     * hash map and promises no order.
     */
    private final Map<String, List<Object>> values = new LinkedHashMap<>();

    public JSONObject() {
    }

    public JSONObject append(String key, Object value) throws JSONException {
        values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, List<Object>> entry : values.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            quote(json, entry.getKey());
            json.append(":[");
            for (int i = 0; i < entry.getValue().size(); i++) {
                if (i > 0) {
                    json.append(',');
                }
                value(json, entry.getValue().get(i));
            }
            json.append(']');
        }
        return json.append('}').toString();
    }

    private static void value(StringBuilder json, Object value) {
        if (value == null) {
            json.append("null");
        } else if (value instanceof Boolean || value instanceof Number || value instanceof JSONObject) {
            json.append(value);
        } else {
            quote(json, value.toString());
        }
    }

    /**
     * Unlike the host's quoting, "</" is written as is, with no escaped slash.
     */
    private static void quote(StringBuilder json, String text) {
        json.append('"');
        for (char c : text.toCharArray()) {
            switch (c) {
            case '"':
                json.append("\\\"");
                break;
            case '\\':
                json.append("\\\\");
                break;
            case '\n':
                json.append("\\n");
                break;
            case '\r':
                json.append("\\r");
                break;
            case '\t':
                json.append("\\t");
                break;
            default:
                if (c < 0x20) {
                    json.append(String.format("\\u%04x", (int) c));
                } else {
                    json.append(c);
                }
            }
        }
        json.append('"');
    }
}
