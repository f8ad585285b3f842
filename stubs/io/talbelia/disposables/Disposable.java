// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.disposables;

public interface Disposable {
    void dispose();

    boolean isDisposed();
}
