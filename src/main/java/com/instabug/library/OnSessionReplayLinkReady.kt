/*
 * A single-method callback, so Kotlin callers can pass a lambda.
 */
package com.instabug.library

/** Receives the current session's replay link, or null when there is none. */
fun interface OnSessionReplayLinkReady {
    fun onSessionReplayLinkReady(link: String?)
}
