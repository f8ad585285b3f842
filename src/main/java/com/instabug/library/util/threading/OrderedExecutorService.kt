/*
 * Maps each key to a single-thread executor that is created lazily, with its thread named after
 * the key.
 */
package com.instabug.library.util.threading

import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Runs the tasks of one key in order, each key on its own thread. */
class OrderedExecutorService {
    private val executors = ConcurrentHashMap<String, ExecutorService>()

    /**
     * Executors are kept for the life of the service. A single-thread executor runs tasks in
     * submission order, which gives the per-key ordering.
     */
    private fun executorFor(key: String) =
        executors.getOrPut(key) { Executors.newSingleThreadExecutor(NamedThreadFactory(key)) }

    fun execute(key: String, task: Runnable) {
        executorFor(key).execute(task)
    }

    fun <T> submit(key: String, task: Callable<T>): Future<T> = executorFor(key).submit(task)
}
