/*
 * Part of the stand-in for the host (Jira): thrown when a plugin module's descriptor or
 * parameters can't be used.
 */
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {

    public PluginParseException(String message) {
        super(message);
    }
}
