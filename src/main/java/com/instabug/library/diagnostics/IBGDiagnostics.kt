/*
 * Keeps every reported non-fatal in a copy-on-write list and writes a warning for each. Callers
 * read a copy of that list, so later reports don't change it.
 */
package com.instabug.library.diagnostics

import com.instabug.library.util.InstabugSDKLogger

/** Reports the SDK's own non-fatal errors; each report is logged and kept for inspection. */
object IBGDiagnostics {
    private val reported = java.util.concurrent.CopyOnWriteArrayList<Pair<Throwable, String?>>()

    /** The non-fatals reported so far, oldest first. */
    @JvmStatic
    fun getReportedNonFatals(): List<Pair<Throwable, String?>> = reported.toList()

    @JvmStatic
    fun reportNonFatal(throwable: Throwable, message: String?) {
        reported.add(throwable to message)
        InstabugSDKLogger.w("IBG-Core", "Non-fatal reported: $message")
    }

    @JvmStatic
    fun reportNonFatalAndLog(throwable: Throwable, message: String?, tag: String) {
        // Records the error once through reportNonFatal, which also warns, then logs it as an
        // error with its stack trace. A null message is logged as empty.
        reportNonFatal(throwable, message)
        InstabugSDKLogger.e(tag, message ?: "", throwable)
    }
}
