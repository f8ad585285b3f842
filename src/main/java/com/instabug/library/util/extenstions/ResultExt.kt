package com.instabug.library.util.extenstions

import com.instabug.library.core.InstabugCore
import com.instabug.library.util.InstabugSDKLogger

fun <R, T : R> Result<T>.resultOrFallback(
    fallback: R,
    errorMessage: String,
    reportErrorFlag: Boolean = false,
    tag: String = "IBG-Core",
): R {
    // On failure, reporting and logging run before the fallback replaces the error.
    return onFailure(errorMessage, reportErrorFlag, tag).getOrElse { fallback }
}

fun <T> Result<T>.onFailure(
    errorMessage: String,
    reportErrorFlag: Boolean = false,
    tag: String = "IBG-Core",
): Result<T> = apply {
    // Every failure is logged; it is reported, and its throwable logged, only with reportErrorFlag.
    exceptionOrNull()?.takeIf { reportErrorFlag }?.let {
        InstabugCore.reportError(it, "$errorMessage${it.message ?: ""}")
    }
    exceptionOrNull()?.let {
        // The throwable itself is only passed to the logger when requested
        InstabugSDKLogger.e(tag, "$errorMessage${it.message ?: ""}", if (reportErrorFlag) it else null)
    }
}
