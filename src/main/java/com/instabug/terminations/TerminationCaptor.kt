package com.instabug.terminations

import android.content.Context
import com.instabug.commons.snapshot.AbstractSnapshotCaptor
import com.instabug.commons.snapshot.Captor
import com.instabug.commons.snapshot.CaptorConfigurations
import com.instabug.commons.snapshot.readSerializableAsAny
import com.instabug.commons.snapshot.writeSerializable
import com.instabug.commons.utils.supportsModernCapture
import com.instabug.terminations.cache.SnapshotCache
import com.instabug.terminations.di.DependencyContainer
import java.io.File
import java.io.Serializable
import java.util.concurrent.ScheduledExecutorService

internal abstract class TerminationCaptor(private val configurations: CaptorConfigurations) :
    AbstractSnapshotCaptor(configurations.executorFactory) {
    final override val id: Int = 2
    final override val capturingPeriod: Long = 2

    final override val captorName: String = "TerminationSnapshot"

    final override fun capture() {
        // An interrupted executor thread skips this capture completely.
        if (Thread.currentThread().isInterrupted) return
        saveSnapshot(::getSnapshot)
    }

    protected fun saveSnapshot(
        snapshotGetter: (Context, Any?) -> Serializable
    ) {
        // Without a saving directory nothing is marked, written or deleted.
        val snapshotDirectory = configurations.savingDirectory ?: return

        // An existing snapshot file is handed to the cache before a new one is captured
        SnapshotCache.getSnapshotFile(snapshotDirectory).takeIf(File::exists)?.also(SnapshotCache::markSnapshotAsOld)

        // With no context no new snapshot is written, but the old-file deletion below still runs.
        configurations.context?.run {
            if (snapshotDirectory.exists().not()) snapshotDirectory.mkdirs()
            // Read the previously cached snapshot, if any, to pass it to the snapshot getter
            val cachedSnapshot = SnapshotCache.getOldSnapshotFile(snapshotDirectory)
                ?.takeIf(File::exists)
                ?.let { runCatching { it.readSerializableAsAny() }.getOrNull() }
            // The getter receives null when there is no old snapshot file or it can't be read.
            val snapshot = snapshotGetter(this, cachedSnapshot)
            // Persist the new snapshot
            SnapshotCache.getSnapshotFile(snapshotDirectory).writeSerializable(snapshot)
        }

        // Remove the old snapshot
        SnapshotCache.getOldSnapshotFile(snapshotDirectory)?.takeIf(File::exists)?.delete()
    }

    /**
     * previousSessionSnapshot is whatever was read from the old snapshot file, or null when that
     * file is absent.
     */
    abstract fun getSnapshot(context: Context, previousSessionSnapshot: Any?): TerminationSnapshot


    object CaptorFactory {
        fun createCaptor(
            ctxGetter: () -> Context? = { DependencyContainer.appCtx },
            savingDirectoryGetter: () -> File? = DependencyContainer.fileCacheDirectory::fileDirectory,
            executorFactory: (String) -> ScheduledExecutorService = DependencyContainer::getScheduledExecutor,
        ): Captor = CaptorConfigurations(ctxGetter, savingDirectoryGetter, executorFactory).let {
            // Only the legacy captor also receives the foreground check from DependencyContainer.
            if (supportsModernCapture()) ModernCaptor(it) else LegacyCaptor(
                it,
                DependencyContainer.getForegroundCheck()
            )
        }
    }
}
