/*
 * Part of the stand-in for the host (Jira): checks the length of text field values (a
 * constructor argument only).
 */
package com.atlassian.jira.issue.fields;

public interface TextFieldCharacterLengthValidator {
}
