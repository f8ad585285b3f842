package com.instabug.commons.di

import com.instabug.commons.caching.CrashesCacheDirectory
import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.snapshot.CaptorsRegistry

/** Hands the crash modules' shared parts to them. */
object CommonsLocator {
    private val captorsRegistry = CaptorsRegistry()
    private val crashesCacheDir = CrashesCacheDirectory()
    private val configurationsProvider = ConfigurationsProvider()

    @JvmStatic
    fun getCaptorsRegistry(): CaptorsRegistry = captorsRegistry

    @JvmStatic
    fun getCrashesCacheDir(): SessionCacheDirectory = crashesCacheDir

    @JvmStatic
    fun getConfigurationsProvider(): ConfigurationsProvider = configurationsProvider

    /** The crash modules' settings. */
    class ConfigurationsProvider {
        @Volatile
        var userIdentificationEnabled: Boolean = true
    }
}
