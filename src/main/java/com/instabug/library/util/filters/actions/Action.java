/*
 * It has one void method, so a lambda can end a chain.
 */
package com.instabug.library.util.filters.actions;

/**
 * The last step of a {@link com.instabug.library.util.filters.Filters} chain, consuming the value.
 */
public interface Action<T> {
    void apply(T value);
}
