/*
 * Builds one termination snapshot per capture. next stamps the current pid, the current time and
 * the resolved session, and keeps the process's first capture time across successive captures.
 */
package com.instabug.terminations

import android.os.Process

/**
 * What a termination captor last saw of its process: the session, the pid, the capture time, when the
 * process's captures began and, for the legacy captor only, whether the app was in the foreground.
 */
internal class TerminationSnapshot(
    private val session: String?,
    val pid: Int,
    val timestamp: Long,
    val launchedAt: Long,
    val foreground: Boolean? = null,
) : SessionIdentifiable {
    override fun getSessionId(): String? = session

    companion object {
        /** A snapshot of now; the launch time carries on from [previous] when that came from this process. */
        fun next(previous: Any?, foreground: Boolean? = null): TerminationSnapshot {
            val pid = Process.myPid()
            val now = System.currentTimeMillis()
            // Carried over only when previous is a TerminationSnapshot with the same pid. For
            // example, previous pid 4100 with launchedAt 1000 and current pid 4100 gives 1000; a
            // new process with pid 4200, or a null previous, starts at now.
            val launchedAt = (previous as? TerminationSnapshot)?.takeIf { it.pid == pid }?.launchedAt ?: now
            return TerminationSnapshot(SessionIdentifiable.RESOLVER.resolveSessionId(null), pid, now, launchedAt, foreground)
        }
    }
}
