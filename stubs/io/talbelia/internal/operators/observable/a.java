// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.internal.operators.observable;

import io.talbelia.Observable;
import io.talbelia.p;

/** Base of operators with one upstream source, held in a. */
public abstract class a<T, U> extends Observable<U> {
    protected final p<T> a;

    public a(p<T> source) {
        this.a = source;
    }
}
