/*
 * Selects NDK crash state files from a directory listing by their name prefix.
 */
package com.instabug.ndkcrash.utils

import java.io.File
import java.io.FileFilter

/** NDK crash state files: "ndk_crash_state…". */
class CrashFileFilter : FileFilter {
    /**
     * Directories are rejected even when their names carry the prefix.
     */
    override fun accept(file: File): Boolean = file.isFile && file.name.startsWith("ndk_crash_state")
}
