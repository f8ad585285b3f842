/*
 * Holds a session's start time; create copies it from a Start event.
 */
package com.instabug.library.model.v3Session

/** When a session started (epoch millis). */
internal data class StartTime(val time: Long) {
    companion object {
        fun create(event: SessionEvent.Start) = StartTime(event.time)
    }
}
