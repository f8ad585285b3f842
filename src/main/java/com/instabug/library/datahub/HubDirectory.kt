/*
 * Lays out the hub on disk as a "data-hub" directory with one subdirectory per span, and tells the
 * current span apart from the older ones by the id passed in.
 */
package com.instabug.library.datahub

import com.instabug.library.internal.filestore.Directory
import java.io.File

/** The data hub's directory: one span directory for each app launch, named by its launch id. */
class HubDirectory(parent: File, val currentSpanId: String?) : Directory(parent, "data-hub") {
    /**
     * Null while no span id is set, so current-span work then finds no directory.
     */
    val currentSpanDirectory get() = currentSpanId?.let { SpanDirectory(this, it) }

    /**
     * Every subdirectory except the current span's counts as old. A missing or unreadable hub
     * gives an empty list, because listFiles then returns null.
     */
    val oldSpanDirectories: List<SpanDirectory>
        get() = listFiles()?.filter { it.isDirectory && it.name != currentSpanId }
            ?.map { SpanDirectory(this, it.name) }.orEmpty()
}

/** One launch's directory in the hub. */
class SpanDirectory(hub: HubDirectory, spanId: String) : Directory(hub, spanId)
