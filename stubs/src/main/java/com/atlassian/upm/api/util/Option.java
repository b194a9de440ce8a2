/*
 * Part of the stand-in for the host (Jira): a value that may be absent: none() or some(value).
 * Options are equal when both are none or both hold equal values.
 */
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class Option<A> {

    private static final Option<Object> NONE = new Option<>(null);

    private final A value;

    private Option(A value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <A> Option<A> none() {
        return (Option<A>) NONE;
    }

    public static <A> Option<A> some(A value) {
        return new Option<>(Objects.requireNonNull(value));
    }

    public boolean isDefined() {
        return value != null;
    }

    public A get() {
        if (value == null) {
            throw new NoSuchElementException("none");
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Option && Objects.equals(value, ((Option<?>) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return isDefined() ? "some(" + value + ")" : "none()";
    }
}
