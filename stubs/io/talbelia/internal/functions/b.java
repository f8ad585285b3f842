// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.internal.functions;

public final class b {
    private b() {
    }

    /** requireNonNull. */
    public static <T> T a(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
