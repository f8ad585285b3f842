/*
 * Forwards each message straight to android.util.Log at the matching priority, with no level
 * filtering of its own.
 */
package com.instabug.library.util

import android.util.Log

/** The SDK's logger; every line goes to logcat under the given tag. */
object InstabugSDKLogger {
    @JvmStatic
    fun v(tag: String, message: String) { Log.v(tag, message) }

    @JvmStatic
    fun d(tag: String, message: String) { Log.d(tag, message) }

    @JvmStatic
    fun w(tag: String, message: String) { Log.w(tag, message) }

    @JvmStatic
    fun e(tag: String, message: String) { Log.e(tag, message) }

    /**
     * A null throwable logs just the message.
     */
    @JvmStatic
    fun e(tag: String, message: String, throwable: Throwable?) { Log.e(tag, message, throwable) }

    @JvmStatic
    fun i(tag: String, message: String) { Log.i(tag, message) }
}
