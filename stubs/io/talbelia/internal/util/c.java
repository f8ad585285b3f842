// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.internal.util;

import java.util.concurrent.atomic.AtomicReference;

/** AtomicThrowable: gathers errors until terminated. */
public final class c extends AtomicReference<Throwable> {
    static final Throwable TERMINATED = new Throwable("No further exceptions");

    /** Adds t; false once terminated. */
    public boolean a(Throwable t) {
        for (;;) {
            Throwable cur = get();
            if (cur == TERMINATED) {
                return false;
            }
            Throwable next = t;
            if (cur != null) {
                next = new RuntimeException("Multiple exceptions");
                next.addSuppressed(cur);
                next.addSuppressed(t);
            }
            if (compareAndSet(cur, next)) {
                return true;
            }
        }
    }

    /** Terminates and returns the errors gathered so far (TERMINATED if already terminated). */
    public Throwable a() {
        Throwable cur = get();
        return cur != TERMINATED ? getAndSet(TERMINATED) : cur;
    }
}
