/*
 * It has one method from T to R, so a lambda can end a chain with a result.
 */
package com.instabug.library.util.filters.actions;

/**
 * The last step of a {@link com.instabug.library.util.filters.Filters} chain, giving a result for the value.
 */
public interface ReturnableAction<T, R> {
    R apply(T value);
}
