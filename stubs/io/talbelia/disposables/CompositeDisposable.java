// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.disposables;

import java.util.HashSet;
import java.util.Set;

/** Holds disposables and disposes them together; once disposed, anything added is disposed at once. */
public final class CompositeDisposable implements Disposable {
    private Set<Disposable> resources = new HashSet<>();
    private volatile boolean disposed;

    public boolean add(Disposable d) {
        synchronized (this) {
            if (!disposed) {
                resources.add(d);
                return true;
            }
        }
        d.dispose();
        return false;
    }

    @Override
    public void dispose() {
        Set<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            resources = null;
        }
        for (Disposable d : set) {
            d.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
