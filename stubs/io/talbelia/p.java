// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia;

/** A source of items for an Observer. */
public interface p<T> {
    void subscribe(Observer<? super T> observer);
}
