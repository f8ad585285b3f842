/*
 * Session life events; Start takes the clock's time at creation unless a time is given.
 */
package com.instabug.library.model.v3Session

internal sealed class SessionEvent {
    /** A session started at [time] (epoch millis). */
    data class Start(val time: Long = System.currentTimeMillis()) : SessionEvent()
}
