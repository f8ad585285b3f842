/*
 * It has one method, so a lambda can be a step.
 */
package com.instabug.library.util.filters;

/**
 * One step of a {@link Filters} chain: gives the value to pass on, or null to drop it.
 */
public interface Filter<T> {
    T apply(T value);
}
