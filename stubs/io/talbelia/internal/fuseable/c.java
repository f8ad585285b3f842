// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.internal.fuseable;

import io.talbelia.disposables.Disposable;

/** QueueDisposable. */
public interface c<T> extends d<T>, Disposable {
}
