/*
 * Wraps FutureTask so a TouchedView result can be set directly or copied from another future.
 */
package com.instabug.library.util.threading

import com.instabug.library.visualusersteps.TouchedView
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/** A touched view's future completed from outside: with a value, or with another future's outcome. */
class SettableFuture : FutureTask<TouchedView>({ null }) {
    public override fun set(v: TouchedView?) = super.set(v)

    /** Waits for [future] on an IO thread, then completes with its value or failure. */
    fun setFuture(future: Future<TouchedView>) = PoolProvider.postIOTaskWithCheck {
        // Keeps one IO thread blocked until the source future completes.
        try {
            set(future.get())
        } catch (t: Throwable) {
            // Unwrapping stops get from wrapping the cause twice in ExecutionException.
            setException((t as? ExecutionException)?.cause ?: t)
        }
    }
}
