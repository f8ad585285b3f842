/*
 * Declares session replay's contracts: supplying the link, state-change listeners and their
 * dispatcher, storage file locations, and several marker types.
 */
package com.instabug.library.sessionreplay

import java.io.File

/** Hands out the running session's replay link. */
fun interface SessionDispatcher {
    /**
     * May return null; the delegate's dispatcher returns null while no link is stored or no
     * context exists.
     */
    fun get(): String?
}

/**
 * enabled carries the new state.
 */
fun interface SessionReplayStateListener {
    fun onStateChanged(enabled: Boolean)
}

interface SessionReplayStateDispatcher {
    fun addListener(listener: SessionReplayStateListener)

    fun notifyStateChanged(enabled: Boolean)
}

/** Where one part of a session's replay is stored. */
interface SessionReplayStorageFiles {
    val primaryFile: File
    val fallbackFile: File
    val filesDirectory: File
    val secondaryFile: File
}

/** A filter of session replay data. */
interface BaseFilter

interface SessionReplayTracker

interface SessionReplayManager

interface Snapshotter

interface SessionReplayWorker
