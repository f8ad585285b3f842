/*
 * Guards public API calls on the SDK being built and enabled. One variant throws when the SDK
 * isn't ready; the other logs the message and otherwise queues the work on a single background
 * thread, so queued work runs in call order.
 */
package com.instabug.library.apichecker

import com.instabug.library.Instabug
import com.instabug.library.util.extenstions.logMessage
import com.instabug.library.util.threading.NamedThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs a public API's work only while the SDK is built and enabled. */
object APIChecker {
    /** Runs the APIs' work in call order. */
    internal val executor: ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory("API-executor"))

    private fun isReady() = Instabug.getApplicationContext() != null && Instabug.isEnabled()

    private fun notReadyMessage(apiName: String) =
        "Instabug failed to execute $apiName: the SDK isn't built or is disabled."

    @JvmStatic
    fun checkAndRunOrThrow(apiName: String, block: () -> Unit) {
        // check throws an IllegalStateException carrying the message.
        check(isReady()) { notReadyMessage(apiName) }
        block()
    }

    @JvmStatic
    fun checkAndRunInExecutor(apiName: String, block: () -> Unit) {
        // Readiness is checked when the call is made, not when the queued work later runs.
        if (isReady()) executor.execute { block() } else notReadyMessage(apiName).logMessage()
    }
}
