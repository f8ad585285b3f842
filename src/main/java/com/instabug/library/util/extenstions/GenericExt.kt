/*
 * Builds error messages and runs code with runOrLogError, which reports and logs any throwable and
 * returns it as a failed Result instead of throwing.
 */
package com.instabug.library.util.extenstions

import com.instabug.library.core.InstabugCore
import com.instabug.library.util.InstabugSDKLogger

fun constructErrorMessage(errorMessage: String?, e: Throwable): String =
    (errorMessage ?: "") + (e.message ?: "")

fun logWarning(errorMessage: String, tag: String = "IBG-Core") {
    InstabugSDKLogger.w(tag, errorMessage)
}

inline fun <T1, T2> T1.runOrLogError(
    tag: String = "IBG-Core",
    errorMessage: String? = null,
    function: T1.() -> T2,
): Result<T2> = runCatching(function)
    .onFailure {
        val message = constructErrorMessage(errorMessage, it)
        InstabugCore.reportError(it, message)
        InstabugSDKLogger.e(tag, message, it)
    }
