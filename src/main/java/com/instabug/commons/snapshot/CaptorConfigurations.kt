/*
 * Holds getters rather than values, so a captor built before a context or directory exists picks
 * them up later; either may read as null at any call.
 */
package com.instabug.commons.snapshot

import android.content.Context
import java.io.File
import java.util.concurrent.ScheduledExecutorService

/** What a captor works with; the context and the saving directory are read anew on each use. */
class CaptorConfigurations(
    private val ctxGetter: () -> Context?,
    private val savingDirectoryGetter: () -> File?,
    val executorFactory: (String) -> ScheduledExecutorService
) {
    val context: Context?
        get() = ctxGetter()

    val savingDirectory: File?
        get() = savingDirectoryGetter()
}
