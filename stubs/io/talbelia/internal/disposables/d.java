// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.internal.disposables;

import io.talbelia.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/** DisposableHelper; DISPOSED marks a disposed reference. */
public enum d implements Disposable {
    DISPOSED;

    /** validate: true when current is unset; else next is disposed and the double set reported. */
    public static boolean a(Disposable current, Disposable next) {
        if (current != null) {
            next.dispose();
            io.talbelia.plugins.a.b(new IllegalStateException("Disposable already set!"));
            return false;
        }
        return true;
    }

    /** setOnce: sets ref to s if unset; else disposes s (reporting unless ref was disposed). */
    public static boolean c(AtomicReference<Disposable> ref, Disposable s) {
        if (!ref.compareAndSet(null, s)) {
            s.dispose();
            if (ref.get() != DISPOSED) {
                io.talbelia.plugins.a.b(new IllegalStateException("Disposable already set!"));
            }
            return false;
        }
        return true;
    }

    /** dispose: marks ref DISPOSED and disposes what it held; true if this call did it. */
    public static boolean a(AtomicReference<Disposable> ref) {
        Disposable cur = ref.get();
        if (cur != DISPOSED) {
            cur = ref.getAndSet(DISPOSED);
            if (cur != DISPOSED) {
                if (cur != null) {
                    cur.dispose();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isDisposed() {
        return true;
    }
}
