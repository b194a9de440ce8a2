/*
 * Part of the stand-in for the host (Jira): one entry of a scheme (its type, its parameter and
 * the event or security level id it belongs to). Nothing reads an entry back, so nothing of it
 * is kept.
 */
package com.atlassian.jira.scheme;

public class SchemeEntity {

    public SchemeEntity(String type, String parameter, Object entityTypeId) {
    }
}
