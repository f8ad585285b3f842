/*
 * Keeps two process-wide pools, a single sync thread and a cached IO pool, whose factories are
 * given a background priority.
 */
package com.instabug.library.util.threading

import android.os.Process
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The SDK's shared executors. */
object PoolProvider {
    private val syncExecutor: ExecutorService =
        Executors.newSingleThreadExecutor(PriorityThreadFactory("IBG-sync", Process.THREAD_PRIORITY_BACKGROUND))
    /**
     * A cached pool adds threads when all are busy and reuses idle ones.
     */
    private val ioExecutor: ExecutorService =
        Executors.newCachedThreadPool(PriorityThreadFactory("IBG-io", Process.THREAD_PRIORITY_BACKGROUND))

    /** One thread that runs sync jobs in order. */
    @JvmStatic
    fun getSyncExecutor(): Executor = syncExecutor

    @JvmStatic
    fun postIOTaskWithCheck(task: Runnable) {
        ioExecutor.execute(task)
    }

    /**
     * The Future reports the callable's result or its exception.
     */
    @JvmStatic
    fun <T> submitIOTask(task: Callable<T>): Future<T> = ioExecutor.submit(task)
}
