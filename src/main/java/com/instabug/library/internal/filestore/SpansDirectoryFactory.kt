/*
 * Each invoke builds a fresh HubDirectory from the parent supplier and the latest span id, so a
 * change to either applies from the next call.
 */
package com.instabug.library.internal.filestore

import com.instabug.library.datahub.HubDirectory
import java.io.File

/** Makes the hub directory under [parent] (null while there is none), with the current span's id. */
class SpansDirectoryFactory(private val parent: () -> File?) : () -> HubDirectory? {
    @Volatile
    private var currentSpanId: String? = null

    fun setCurrentSpanId(spanId: String?) {
        currentSpanId = spanId
    }

    override fun invoke() = parent()?.let { HubDirectory(it, currentSpanId) }
}
