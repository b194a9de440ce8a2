/*
 * Part of the stand-in for the host (Jira): a value that may be absent. The host only ever
 * answers none(), so an Option here never holds a value.
 */
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

public final class Option<A> {

    private static final Option<Object> NONE = new Option<>();

    private Option() {
    }

    @SuppressWarnings("unchecked")
    public static <A> Option<A> none() {
        return (Option<A>) NONE;
    }

    public boolean isDefined() {
        return false;
    }

    public A get() {
        throw new NoSuchElementException("none");
    }
}
