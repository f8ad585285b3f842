// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.functions;

/** Function: maps a value to another. */
public interface n<T, R> {
    R apply(T t) throws Exception;
}
