/*
 * A minimal Optional: of() rejects null, empty() returns one shared instance, and get() throws
 * NoSuchElementException when empty.
 */
package com.ixdenor.analytics.mobile.aol.base.functional;

import java.util.NoSuchElementException;

/**
 * A value that may be absent; get() throws when it is.
 */
public final class Optional<T> {
    /**
     * One shared empty instance; the unchecked cast in empty() holds because its value is null and
     * carries no T.
     */
    private static final Optional<?> EMPTY = new Optional<>(null);
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new Optional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public T get() {
        // Emptiness is tested by value == null, which of() never allows, so only EMPTY fails here.
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
