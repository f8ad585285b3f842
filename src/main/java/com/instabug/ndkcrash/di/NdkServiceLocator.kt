/*
 * Hands out the NDK crash module's shared objects from one process-wide object. Most are built
 * lazily on first request and then reused, so every caller of a getter gets the same instance,
 * while sdkVersion, ndkPreferences and databaseManager are read afresh on each access. The crash
 * manager and migrator are wired from the crashes cache directory, the repro screenshots directory
 * and the hub data watcher taken from the commons and core locators.
 */
package com.instabug.ndkcrash.di

import android.content.SharedPreferences
import android.os.Build
import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.commons.di.CommonsLocator
import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.ndkcrash.NDKCrashManager
import com.instabug.ndkcrash.NDKCrashManagerImpl
import com.instabug.ndkcrash.cache.NDKCacheDirectory
import com.instabug.ndkcrash.cache.NDKCrashCache
import com.instabug.ndkcrash.configurations.NDKConfigurationsHolder
import com.instabug.ndkcrash.configurations.NDKCrashConfigurations
import com.instabug.ndkcrash.configurations.NDKCrashPreferences
import com.instabug.ndkcrash.migration.CrashMigrator
import com.instabug.ndkcrash.models.NDKCrashInfoProvider
import com.instabug.ndkcrash.sync.NdkCrashSyncer
import com.instabug.ndkcrash.utils.CrashFileUtils
import com.instabug.ndkcrash.utils.NDKCrashLock

internal object NdkServiceLocator {

    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    /**
     * Wraps the crashes cache directory so the NDK folder follows whichever session is current
     * each time its path is read.
     */
    private val ndkCacheDirectory: FileCacheDirectory by lazy {
        NDKCacheDirectory(
            parentDir = CommonsLocator.getCrashesCacheDir()
        )
    }

    /**
     * Gets the lazily built NDK cache directory above as its NDK folder source, so both resolve
     * one session-relative path.
     */
    private val crashManager by lazy {
        NDKCrashManagerImpl(
            CommonsLocator.getCrashesCacheDir(),
            CoreServiceLocator.getReproScreenshotsCacheDir(),
            ndkCacheDirectory,
            CoreServiceLocator.getHubDataWatcher()
        )
    }

    /**
     * The JvmName renames the generated private getter so it cannot collide on the JVM with the
     * public get function of the same name; the other renamed lazy properties follow this pattern.
     */
    @get:JvmName("migratorLazy") private val migrator by lazy {
        CrashMigrator(
            crashesDirectory = CommonsLocator.getCrashesCacheDir(),
            reproScreenshotsDirectory = CoreServiceLocator.getReproScreenshotsCacheDir(),
            hubDirectoryWatcher = CoreServiceLocator.getHubDataWatcher(),
            crashInfoProvider = NDKCrashInfoProvider()
        )
    }

    // Preferences
    @get:JvmName("configurationsLazy") private val configurations: NDKCrashConfigurations by lazy { NDKCrashPreferences() }
    fun getConfigurations(): NDKCrashConfigurations = configurations

    // Shared preferences
    val ndkPreferences: SharedPreferences?
        get() = Instabug.getApplicationContext()?.let {
            // Null when no application context is available yet, so callers must handle a missing
            // preferences store.
            CoreServiceLocator.getInstabugSharedPreferences(it, "instabug_ndk_crashes")
        }

    fun getCrashManager(): NDKCrashManager = crashManager

    // Cache
    @get:JvmName("cacheLazy") private val cache: NDKCrashCache by lazy { NDKCrashCache() }
    fun getCache(): NDKCrashCache = cache

    // Migration
    fun getMigrator(): CrashMigrator = migrator

    // Syncer
    @get:JvmName("syncLazy") private val sync: NdkCrashSyncer by lazy { NdkCrashSyncer() }
    fun getSync(): NdkCrashSyncer = sync

    // Store
    @get:JvmName("configurationsStoreLazy") private val configurationsStore: NDKConfigurationsHolder by lazy { NDKConfigurationsHolder() }
    fun getConfigurationsStore(): NDKConfigurationsHolder = configurationsStore

    // Utils
    @get:JvmName("crashFileUtilsLazy") private val crashFileUtils: CrashFileUtils by lazy { CrashFileUtils() }
    fun getCrashFileUtils(): CrashFileUtils = crashFileUtils

    @get:JvmName("crashLockLazy") private val crashLock: NDKCrashLock by lazy { NDKCrashLock() }
    fun getCrashLock(): NDKCrashLock = crashLock

    // DatabaseManager
    val databaseManager: DatabaseManager
        get() = DatabaseManager.getInstance()
}
