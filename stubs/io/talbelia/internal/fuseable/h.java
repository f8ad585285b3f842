// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.internal.fuseable;

/** SimpleQueue. */
public interface h<T> {
    boolean offer(T value);

    /** Next value, or null when empty. */
    T poll() throws Exception;

    boolean isEmpty();
}
