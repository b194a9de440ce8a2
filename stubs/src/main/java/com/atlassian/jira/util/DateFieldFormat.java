/*
 * Part of the stand-in for the host (Jira): reads dates typed into the date picker.
 */
package com.atlassian.jira.util;

import java.util.Date;

public interface DateFieldFormat {

    boolean isParseable(String text);

    Date parseDatePicker(String text);
}
