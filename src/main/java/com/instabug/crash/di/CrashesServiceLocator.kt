/*
 * Holds a single process-wide recorder that saves the kind and time of the last crash to shared
 * preferences.
 */
package com.instabug.crash.di

import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator

/** Hands the fatal crash module's services. */
object CrashesServiceLocator {
    private val crashRecorder = CrashRecorder()

    @JvmStatic
    fun getCrashRecorder(): CrashRecorder = crashRecorder
}

/** Keeps the kind and time of the last crash where the next process start can read them. */
class CrashRecorder {
    fun record(kind: String) {
        // Without an application context, nothing is recorded.
        val context = Instabug.getApplicationContext() ?: return
        // commit writes synchronously, and each record replaces the previous kind and time.
        CoreServiceLocator.getInstabugSharedPreferences(context, PREFS)?.edit()
            ?.putString(LAST_CRASH, kind)?.putLong(LAST_CRASH_TIME, System.currentTimeMillis())?.commit()
    }

    companion object {
        const val PREFS = "instabug_crashes"
        const val LAST_CRASH = "last_crash"
        const val LAST_CRASH_TIME = "last_crash_time"
    }
}
