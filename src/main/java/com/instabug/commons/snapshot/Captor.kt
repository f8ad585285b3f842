/*
 * A snapshot taker with an id that its owner starts, forces and shuts down.
 */
package com.instabug.commons.snapshot

/** Captures snapshots of some state periodically once started. */
interface Captor {
    val id: Int

    val isShutdown: Boolean

    fun start()

    /** Captures once now, off the caller's thread. */
    fun force()

    fun shutdown()
}
