/*
 * Part of the stand-in for the host (Jira): the texts of the plugin's i18n resource, looked up
 * by key and filled with the arguments.
 */
package com.atlassian.jira.util;

public interface I18nHelper {

    String getText(String key);

    String getText(String key, String value1);

    String getText(String key, Object parameters);

    String getText(String key, String value1, String value2);

    String getText(String key, Object value1, Object value2, Object value3, Object value4);
}
