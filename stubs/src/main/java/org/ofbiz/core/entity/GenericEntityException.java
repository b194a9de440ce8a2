/*
 * Part of the stand-in for the host (Jira): the entity engine's checked error.
 */
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception {
}
