/*
 * Shows the crash cache as per-session directories on top of the per-launch span directories: the
 * current session is the current span, and earlier sessions are earlier spans. It also takes part
 * in the span directory's cleansing consent as a DataWatcher. getOldSpanDir matches by directory
 * name, so it finds a directory only when the state's session id equals a span id.
 */
package com.instabug.commons.caching

import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.logscollection.DataWatcher
import com.instabug.library.model.State
import java.io.File

/** A cache directory with a directory per session: the current one and those of earlier sessions. */
interface SessionCacheDirectory : FileCacheDirectory, DataWatcher {
    val currentSessionDirectory: File?

    val oldSessionsDirectories: List<File>
}

/** The crashes' session directories, one per launch (the launch's span). */
internal class CrashesCacheDirectory : WatchableSpansCacheDirectory("crashes"), SessionCacheDirectory {
    override val fileDirectory: File?
        get() = directory
    override val currentSessionDirectory: File?
        get() = currentSpanDirectory
    override val oldSessionsDirectories: List<File>
        get() = oldSpansDirectories
}

/** The earlier span in which [state] was captured, when it is still there. */
fun WatchableSpansCacheDirectory.getOldSpanDir(state: State): File? =
    oldSpansDirectories.firstOrNull { it.name == state.sessionId }
