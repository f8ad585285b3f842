// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.exceptions;

public final class b {
    private b() {
    }

    /** throwIfFatal: rethrows errors no one should catch. */
    public static void b(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        }
        if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
