/*
 * Base for captors that run on a fixed-rate schedule. start schedules capture on an executor
 * created when first needed, force queues one extra capture on that executor, and shutdown cancels
 * the schedule. All three are synchronized, so they can't interleave, and the captor counts as
 * shut down whenever no schedule is pending.
 */
package com.instabug.commons.snapshot

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs [capture] every [capturingPeriod] seconds, on the executor that [executorFactory] gives for
 * [captorName], from [start] until [shutdown].
 */
abstract class AbstractSnapshotCaptor(private val executorFactory: (String) -> ScheduledExecutorService) : Captor {
    abstract val capturingPeriod: Long

    abstract val captorName: String

    private var executor: ScheduledExecutorService? = null
    private var future: ScheduledFuture<*>? = null

    override val isShutdown: Boolean
        get() = future == null

    protected abstract fun capture()

    @Synchronized
    override fun start() {
        // A second start while a schedule is running does nothing.
        if (future != null) return
        // The executor is created once and kept after shutdown, so a restart reuses the same
        // thread.
        val executor = executor ?: executorFactory(captorName).also { executor = it }
        // With an initial delay of 0 and a period of 5, captures run at 0 s, 5 s, 10 s and so on.
        future = executor.scheduleAtFixedRate(::capture, 0, capturingPeriod, TimeUnit.SECONDS)
    }

    @Synchronized
    override fun force() {
        (executor ?: executorFactory(captorName).also { executor = it }).execute(::capture)
    }

    @Synchronized
    override fun shutdown() {
        future?.cancel(true)
        future = null
    }
}
