/*
 * Names the current and old termination snapshot files inside a given directory, and turns a
 * current snapshot into the old one by renaming it.
 */
package com.instabug.terminations.cache

import com.instabug.commons.snapshot.rename
import java.io.File

/** The termination snapshot file of a directory and its old (previous) one. */
internal object SnapshotCache {
    private const val SNAPSHOT = "trm-snapshot"
    private const val OLD_SNAPSHOT = "trm-snapshot-old"

    /**
     * Only builds the path; the file may not exist.
     */
    fun getSnapshotFile(directory: File): File = File(directory, SNAPSHOT)

    fun getOldSnapshotFile(directory: File): File? = File(directory, OLD_SNAPSHOT)

    fun markSnapshotAsOld(snapshotFile: File) {
        snapshotFile.rename(OLD_SNAPSHOT)
    }
}
