/*
 * Gives each thread a name from a shared prefix and a counter.
 */
package com.instabug.library.util.threading

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Names each new thread "<identifier>-<n>". */
open class NamedThreadFactory(val identifier: String) : ThreadFactory {
    /**
     * Starts at 0 and increments before use, so with identifier "io" the first thread is "io-1".
     */
    private val count = AtomicInteger()

    override fun newThread(target: Runnable): Thread =
        Thread(target, "$identifier-${count.incrementAndGet()}")
}
