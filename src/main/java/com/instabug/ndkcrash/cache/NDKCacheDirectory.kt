/*
 * Gives the NDK crash cache folder: an "ndk" subfolder of the current session directory, or null
 * when there is none.
 */
package com.instabug.ndkcrash.cache

import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.commons.caching.SessionCacheDirectory
import java.io.File

internal class NDKCacheDirectory(val parentDir: SessionCacheDirectory) : FileCacheDirectory {

    override val fileDirectory: File?
        get() = parentDir.currentSessionDirectory?.let { File(it.absolutePath + File.separator + "ndk") }
}
