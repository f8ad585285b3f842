/*
 * Declares the calls only. Each call names the watcher by the same int id it was added with.
 */
package com.instabug.library.logscollection

/**
 * Data that modules read after it was collected: each watcher (a module id) registers, and once
 * every watcher has consented, the data of earlier launches is cleansed.
 */
interface DataWatcher {
    fun addWatcher(watcherId: Int)

    fun removeWatcher(watcherId: Int)

    fun consentOnCleansing(watcherId: Int)
}
