/*
 * Becomes the default uncaught-exception handler while keeping the one that was there before. On a
 * crash it runs the reporter's pre-crash hook, builds the thread and error JSON, prepares and
 * updates the state, attaches files, stores one crashes_table row and runs the post-crash hook.
 * Any failure along the way is reported as a non-fatal, and the finally block always passes the
 * crash on to the previous handler, so the app's own handling still runs.
 */
package com.instabug.crash

import android.content.ContentValues
import android.content.Context
import com.instabug.crash.models.Crash
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.storage.cache.db.DatabaseManager

/**
 * The SDK's uncaught-exception handler: runs [FatalCrashReporter]'s steps for the dying thread, stores the crash's
 * message in crashes_table, then hands the thread and error on to the handler that was there before.
 */
class FatalCrashHandler private constructor(
    private val context: Context,
    private val previous: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, error: Throwable) {
        try {
            FatalCrashReporter.onPreFatalCrash()
            // A null result skips the rest, but the finally block still passes the crash on.
            val details = FatalCrashReporter.buildFatalCrash(thread, error) ?: return
            val state = FatalCrashReporter.prepareFatalCrashState(context)
            FatalCrashReporter.updateFatalCrashState(state)
            val crash = Crash(state = state)
            FatalCrashReporter.handleFatalCrashAttachments(crash, context)
            // Counts the listed threads that have already ended; for example, three entries with
            // one TERMINATED give 1.
            val terminated = (0 until details.threadsDetails.length())
                .count { details.threadsDetails.getJSONObject(it).getString("state") == Thread.State.TERMINATED.name }
            // put changes crashDetails itself, so the stored message is that object with the
            // threads and counts added.
            val message = details.crashDetails.put("threads", details.threadsDetails)
                .put("droppedThreads", 0).put("terminatedThreads", terminated).toString()
            DatabaseManager.getInstance().openDatabase().insert("crashes_table", null, ContentValues().apply {
                put("crash_id", crash.id)
                put("crash_message", message)
            })
            FatalCrashReporter.onPostFatalCrash(crash)
        } catch (e: Throwable) {
            IBGDiagnostics.reportNonFatal(e, "Error while handling fatal crash: ${e.message}")
        } finally {
            previous?.uncaughtException(thread, error)
        }
    }

    companion object {
        /** Installs the handler, keeping the one that was there before; a new start replaces its own handler. */
        fun install(context: Context) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            // If the current handler is already one of these, its previous handler is reused, so
            // installing twice wraps the first handler once instead of chaining this handler to
            // itself.
            Thread.setDefaultUncaughtExceptionHandler(FatalCrashHandler(context, (current as? FatalCrashHandler)?.previous ?: current))
        }
    }
}
