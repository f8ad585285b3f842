// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.internal.fuseable;

/** QueueFuseable: a source whose own queue can be drained in place of a buffer. */
public interface d<T> extends h<T> {
    /** Asks for the fusion modes in the mask (1 sync, 2 async, 4 boundary); returns the granted one or 0. */
    int a(int mode);
}
