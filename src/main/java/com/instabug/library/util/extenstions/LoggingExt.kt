/*
 * Kotlin shortcuts that log the receiver string, or a failed Result, through the SDK logger,
 * tagged IBG-Core by default.
 */
package com.instabug.library.util.extenstions

import com.instabug.library.util.InstabugSDKLogger

/**
 * Logs the receiver at debug level.
 */
fun String.logDebug(tag: String = "IBG-Core") = InstabugSDKLogger.d(tag, this)

fun String.logVerbose(tag: String = "IBG-Core") = InstabugSDKLogger.v(tag, this)

/** A message for the app's developer, logged whatever the SDK's log level. */
fun String.logMessage(tag: String = "IBG-Core") = InstabugSDKLogger.w(tag, this)

/** Logs a failure with [message] and the error; the result is returned as it is. */
fun <T> Result<T>.logFailure(message: String, tag: String = "IBG-Core"): Result<T> =
    onFailure { InstabugSDKLogger.e(tag, message, it) }
