// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.plugins;

public final class a {
    private a() {
    }

    /** onError: an error with nowhere else to go is printed and handed to the thread's uncaught handler. */
    public static void b(Throwable t) {
        t.printStackTrace();
        Thread th = Thread.currentThread();
        th.getUncaughtExceptionHandler().uncaughtException(th, t);
    }
}
