/*
 * Logging helpers that tag every crash-module message with one shared tag, plus a Result helper
 * that reports a failure as a non-fatal and returns a fallback value instead.
 */
package com.instabug.commons.logging

import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.util.InstabugSDKLogger

private const val TAG = "IBG-CR"

fun logVerbose(message: String) = InstabugSDKLogger.v(TAG, message)

fun logWarning(message: String) = InstabugSDKLogger.w(TAG, message)

/** The value, or [default] after reporting the failure as a non-fatal. */
fun <T> Result<T>.getOrReportError(default: T, message: String): T =
    getOrElse { IBGDiagnostics.reportNonFatalAndLog(it, message, TAG); default }
