package com.instabug.library.core.eventbus

/** An earlier session that ended in an NDK crash, with how long it had run. */
data class NDKSessionCrashedEvent(val sessionId: String, val sessionDuration: Long)
