/*
 * Tracks the watchers' consent to delete earlier launches' span directories. addWatcher registers
 * a watcher that hasn't consented, and consentOnCleansing marks its consent. Once every registered
 * watcher has consented, the old spans are deleted and all consents are reset. All consent changes
 * are synchronized.
 */
package com.instabug.library

import com.instabug.library.logscollection.DataWatcher
import java.io.File
import java.util.UUID

/**
 * A directory of the app's files (instabug/<name>) holding a span directory per launch: this
 * launch's and the earlier ones, which are deleted once every watcher has consented.
 */
open class WatchableSpansCacheDirectory(private val name: String) : DataWatcher {
    private val consents = HashMap<Int, Boolean>()

    /**
     * Null until the application context exists.
     */
    val directory: File?
        get() = Instabug.getApplicationContext()?.let { File(it.filesDir, "instabug/$name") }

    val currentSpanDirectory: File?
        get() = directory?.let { File(it, currentSpanId) }

    /**
     * Every subdirectory except this launch's counts as old, and nothing is listed when the
     * directory is missing.
     */
    val oldSpansDirectories: List<File>
        get() = directory?.listFiles { file -> file.isDirectory && file.name != currentSpanId }?.toList().orEmpty()

    @Synchronized
    override fun addWatcher(watcherId: Int) {
        consents.putIfAbsent(watcherId, false)
    }

    @Synchronized
    override fun removeWatcher(watcherId: Int) {
        // Removing a watcher can complete the consent: with two watchers, one consented and the
        // other removed, cleansing runs.
        if (consents.remove(watcherId) != null) cleanseIfAllConsented()
    }

    @Synchronized
    override fun consentOnCleansing(watcherId: Int) {
        if (consents.replace(watcherId, true) != null) cleanseIfAllConsented()
    }

    private fun cleanseIfAllConsented() {
        // With no watchers registered, nothing is ever deleted.
        if (consents.isEmpty() || false in consents.values) return
        cleanse()
        // After the reset, every watcher must consent again before the next cleanse.
        consents.replaceAll { _, _ -> false }
    }

    /** Deletes the earlier launches' data. */
    protected open fun cleanse() {
        oldSpansDirectories.forEach { it.deleteRecursively() }
    }

    /**
     * The span id is drawn once per process, so each launch writes to a new span directory.
     */
    companion object {
        /** This launch's span. */
        @JvmStatic
        val currentSpanId: String = UUID.randomUUID().toString()
    }
}
