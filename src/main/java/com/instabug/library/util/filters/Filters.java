package com.instabug.library.util.filters;

import com.instabug.library.util.filters.actions.Action;
import com.instabug.library.util.filters.actions.ReturnableAction;

/**
 * Simple chained-filter class to perform series of actions on a single data
 *
 * @param <T> The type of data to be filtered
 */
public class Filters<T> {
    private T value;

    private Filters(T value) {
        this.value = value;
    }

    public static <T> Filters<T> applyOn(T value) {
        return new Filters<T>(value);
    }

    /**
     * Replaces the held value with the filter's result, so a filter returning null hands null to
     * every later step.
     */
    public Filters<T> apply(Filter<T> filter) {
        this.value = filter.apply(this.value);
        return this;
    }

    public void thenDo(Action valueConsumer) {
        valueConsumer.apply(this.value);
    }

    /**
     * Unchecked cast: a result of another type fails only where the caller uses it as N.
     */
    public <N> N thenDoReturn(ReturnableAction action) {
        return (N) action.apply(this.value);
    }

    public T thenGet() {
        return this.value;
    }
}
