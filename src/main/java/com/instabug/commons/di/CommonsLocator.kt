/*
 * Creates each shared crash-module service once, when the object is first used, and returns that
 * same instance on every call. All callers therefore share one session linker, one captor
 * registry, one crashes cache directory and one settings holder. The getters are JvmStatic, so
 * Java callers reach them without going through INSTANCE.
 */
package com.instabug.commons.di

import com.instabug.commons.caching.CrashesCacheDirectory
import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.session.SessionLinker
import com.instabug.commons.snapshot.CaptorsRegistry
import com.instabug.commons.threading.ThreadingLimitsProvider

/** Hands the crash modules' shared parts to them. */
object CommonsLocator {
    private val sessionLinker = SessionLinker()
    private val threadingLimitsProvider = ThreadingLimitsProvider()
    private val captorsRegistry = CaptorsRegistry()
    private val crashesCacheDir = CrashesCacheDirectory()
    private val configurationsProvider = ConfigurationsProvider()

    @JvmStatic
    fun getSessionLinker(): SessionLinker = sessionLinker

    @JvmStatic
    fun getThreadingLimitsProvider(): ThreadingLimitsProvider = threadingLimitsProvider

    @JvmStatic
    fun getCaptorsRegistry(): CaptorsRegistry = captorsRegistry

    @JvmStatic
    fun getCrashesCacheDir(): SessionCacheDirectory = crashesCacheDir

    @JvmStatic
    fun getConfigurationsProvider(): ConfigurationsProvider = configurationsProvider

    /** The crash modules' settings. */
    class ConfigurationsProvider {
        /**
         * Volatile, so a change made on one thread is seen by readers on other threads; it starts
         * enabled.
         */
        @Volatile
        var userIdentificationEnabled: Boolean = true
    }
}
