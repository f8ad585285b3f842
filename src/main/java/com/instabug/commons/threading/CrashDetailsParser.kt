/*
 * Builds two JSON values once, at construction. The crash details hold the error and the crashing
 * thread, and the threads array holds every thread the strategy gives. Each thread becomes an
 * object with its name, id, state, a crashing flag and a stack trace. The error part comes from
 * the error strategy's parse.
 */
package com.instabug.commons.threading

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses a crash into its details: the crashing thread and the error (name, message, stack trace),
 * and the threads the thread strategy picks, the crashing one flagged.
 */
class CrashDetailsParser(
    threadParsingStrategy: ThreadParsingStrategy,
    errorParsingStrategy: ErrorParsingStrategy,
    crashingThread: Thread
) {
    val crashDetails: JSONObject = JSONObject()
        .put("error", errorParsingStrategy.parse())
        .put("thread", crashingThread.toJson(true))

    val threadsDetails: JSONArray = JSONArray().apply {
        // The crashing thread is flagged by reference equality, so exactly one entry is marked
        // when the set contains it.
        threadParsingStrategy.threads.forEach { put(it.toJson(it === crashingThread)) }
    }

    /**
     * Each stack frame becomes a tab-indented "at" line, joined with newlines.
     */
    private fun Thread.toJson(crashing: Boolean) = JSONObject()
        .put("name", name).put("id", id).put("state", state.name).put("isCrashing", crashing)
        .put("stackTrace", stackTrace.joinToString("\n") { "\tat $it" })

    sealed interface ThreadParsingStrategy {
        val threads: Set<Thread>

        /** Every live thread and the crashed one. */
        class Crashed(thread: Thread) : ThreadParsingStrategy {
            // Set union, so the crashing thread appears once even when getAllStackTraces already
            // includes it, and it is still listed after it has ended.
            override val threads: Set<Thread> = Thread.getAllStackTraces().keys + thread
        }
    }

    sealed interface ErrorParsingStrategy {
        fun parse(): JSONObject

        /** The stack trace comes last, where the crash message cache looks for it. */
        class Crashed(private val error: Throwable) : ErrorParsingStrategy {
            override fun parse(): JSONObject = JSONObject().put("name", error.javaClass.name)
                .put("message", error.message).put("stackTrace", error.stackTraceToString())
        }
    }
}
