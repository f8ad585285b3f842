/*
 * Builds the paths where incidents keep their files inside the app's private files directory, and
 * packs a session's repro screenshots into one zip there. The path methods only compute locations
 * and create nothing; the zip method creates the saving directory. The state file's name ends in
 * the current time in milliseconds, so two calls in the same millisecond give the same file.
 */
package com.instabug.commons.caching

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Where incidents keep their files on disk. */
object DiskHelper {
    @JvmStatic
    fun getIncidentSavingDirectory(context: Context, type: String, sessionId: String): File =
        File(context.filesDir, "instabug/incidents/$type/$sessionId")

    /** A new state file in [savingDir], named "<prefix>_<time>". */
    @JvmStatic
    fun getIncidentStateFile(savingDir: File, prefix: String): File =
        File(savingDir, prefix + "_" + System.currentTimeMillis())

    /**
     * Zips the files of [screenshotsDir] into [savingDir]: the zip's uri and whether it is stored
     * encrypted (it isn't), or nulls when there are no screenshots.
     */
    @JvmStatic
    fun getReproScreenshotsZipPath(context: Context, sessionId: String, savingDir: File, screenshotsDir: File): Pair<String?, Boolean?> {
        // A missing or unreadable directory lists as null and counts as empty; subdirectories are
        // skipped.
        val files = screenshotsDir.listFiles()?.filter { it.isFile }.orEmpty()
        if (files.isEmpty()) return null to null
        savingDir.mkdirs()
        val zip = File(savingDir, "repro_screenshots_$sessionId.zip")
        // Each file becomes one flat entry named after it, and use closes the stream, which
        // finishes the zip, even when a copy throws.
        ZipOutputStream(zip.outputStream()).use { out ->
            files.forEach { file ->
                out.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return Uri.fromFile(zip).toString() to false
    }
}
