/*
 * Declares the NDK crash manager's contract: handling a new session, subscribing to SDK and
 * debug-mode events, and a core-event subscription that returns a disposable.
 */
package com.instabug.ndkcrash

import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable

/** Captures NDK crashes and reports them in later sessions. */
interface NDKCrashManager {
    fun onNewSession()

    fun subscribeToEvents()

    fun subscribeToDebugMode()

    fun subscribeCoreEvents(): IBGDisposable
}
