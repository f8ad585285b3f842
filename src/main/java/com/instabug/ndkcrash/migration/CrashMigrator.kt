/*
 * Decides whether a session directory holds a native crash that can be migrated. A directory
 * qualifies only when ndk/stacktrace.txt exists inside it, and findStackTrace returns that file
 * for later reading.
 */
package com.instabug.ndkcrash.migration

import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.logscollection.DataWatcher
import com.instabug.ndkcrash.models.NDKCrashInfoProvider
import java.io.File

internal class CrashMigrator(
    val crashesDirectory: SessionCacheDirectory,
    val reproScreenshotsDirectory: WatchableSpansCacheDirectory,
    val hubDirectoryWatcher: DataWatcher,
    val crashInfoProvider: NDKCrashInfoProvider
) {

    fun isValidForMigration(sessionDirectory: File): Boolean {
        // We resolve a crash only when it has a stacktrace
        return findStackTrace(sessionDirectory) != null
    }

    /**
     * For a session at /s this checks /s/ndk/stacktrace.txt and returns null if that path is
     * absent, and isValidForMigration turns the null into false.
     */
    fun findStackTrace(sessionDirectory: File): File? {
        val ndkDir = File(sessionDirectory.absolutePath + File.separator + "ndk")
        val stacktraceFile = File(ndkDir.absolutePath + File.separator + "stacktrace.txt")
        return if (!stacktraceFile.exists()) null else stacktraceFile
    }
}
