package com.instabug.library.util.threading;

import com.instabug.library.util.InstabugSDKLogger;

/**
 * Newly created threads from this factory run with a provided thread priority
 */
public class PriorityThreadFactory extends NamedThreadFactory {

    private final int threadPriority;

    /**
     * Single parameterized constructor for the {@link PriorityThreadFactory}
     * @param threadName Thread's name passed to the base factory
     * @param threadPriority Thread's priority
     */
    public PriorityThreadFactory(String threadName, int threadPriority) {
        super(threadName);
        this.threadPriority = threadPriority;
    }


    /*
     * Creates a new thread to execute the receiving {@link Runnable} with a predefined priority
     */
    @Override
    public Thread newThread(Runnable target) {
        // Priority is set inside the wrapped runnable because Process.setThreadPriority applies to
        // the calling thread, so it has to run on the new thread.
        return super.newThread(() -> {
            try {
                android.os.Process.setThreadPriority(threadPriority);
                target.run();
            } catch (Throwable t) {
                InstabugSDKLogger.e(
                        "IBG-Core",
                        "Creating new thread ("+ getIdentifier() + ") threw an exception: " + t);
            }
        });
    }
}
