package com.instabug.library.sessionreplay

internal class SessionReplayListenerRegistry : SessionReplayStateDispatcher {

    private val listeners = mutableListOf<SessionReplayStateListener>()

    @Synchronized
    override fun addListener(listener: SessionReplayStateListener) {
        // Duplicate adds are ignored, so a listener is notified once per state change.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun notifyStateChanged(enabled: Boolean) {
        // Iterates a copy taken under the lock, so a listener added meanwhile doesn't break it.
        synchronized(this) { listeners.toList() }.forEach { listener ->
            listener.onStateChanged(enabled)
        }
    }
}
