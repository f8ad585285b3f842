/*
 * Sums the on-disk byte size of a list of session replay storage entries. Each entry adds two
 * parts: its primary file's length, or its fallback file's if the primary is missing, plus the
 * summed length of its directory's direct children, or its secondary file's length if that
 * directory can't be read. A part with nothing present counts as zero.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.internal.filestore.FileOperation

internal class SessionReplayFileSizeCalculator : FileOperation<List<SessionReplayStorageFiles>, Long> {

    override fun invoke(input: List<SessionReplayStorageFiles>): Long = calculateSizes(input)

    private fun calculateSizes(input: List<SessionReplayStorageFiles>): Long {
        var totalSize = 0L
        input.forEach {
            totalSize += getTotalSize(it)
        }
        return totalSize
    }

    private fun getTotalSize(file: SessionReplayStorageFiles): Long {
        return getFirstSourceSize(file) + getSecondSourceSize(file)
    }

    private fun getFirstSourceSize(file: SessionReplayStorageFiles): Long {
        // The fallback is read only when the primary is missing; with both missing this part is 0.
        return getPrimaryFileSize(file) ?: getFallbackFileSize(file) ?: 0L
    }

    private fun getSecondSourceSize(file: SessionReplayStorageFiles): Long {
        return getDirectoryFilesSize(file) ?: getSecondaryFileSize(file) ?: 0L
    }

    private fun getPrimaryFileSize(files: SessionReplayStorageFiles): Long? {
        val file = files.primaryFile
        return if (file.exists()) {
            file.length()
        } else {
            null
        }
    }

    private fun getFallbackFileSize(files: SessionReplayStorageFiles): Long? {
        val file = files.fallbackFile
        return if (file.exists()) {
            file.length()
        } else {
            null
        }
    }

    private fun getDirectoryFilesSize(files: SessionReplayStorageFiles): Long? {
        val dir = files.filesDirectory
        if (!dir.exists()) return null

        // listFiles gives null when the path isn't a listable directory, which sends the lookup to
        // the secondary file. An empty directory gives 0, not null, so the secondary file is then
        // skipped.
        val sourceFiles = dir.listFiles() ?: return null
        var totalSize = 0L
        // Only direct children are counted; nested directories are not walked.
        sourceFiles.forEach {
            totalSize += it.length()
        }
        return totalSize
    }

    private fun getSecondaryFileSize(files: SessionReplayStorageFiles): Long? {
        val file = files.secondaryFile
        return if (file.exists()) {
            file.length()
        } else {
            null
        }
    }
}
