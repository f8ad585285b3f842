/*
 * Wires the terminations feature: the SDK's application context, the snapshot directory, a
 * preferences-backed period setting, the period policy built on it, executors and the foreground
 * check. Values that need a context read it on access, so before the SDK has one the directory is
 * null and the period falls back to its default.
 */
package com.instabug.terminations.di

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.content.Context
import android.content.SharedPreferences
import android.os.Process
import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.util.threading.NamedThreadFactory
import com.instabug.terminations.PeriodPolicy
import com.instabug.terminations.PeriodPolicyImpl
import com.instabug.terminations.configuration.ConfigurationProvider
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object DependencyContainer {
    /**
     * Read from the SDK on every access; it is not cached.
     */
    val appCtx: Context?
        get() = Instabug.getApplicationContext()

    val fileCacheDirectory = CacheDirectory

    /** In the app's files, so the next launch finds the last snapshot. */
    object CacheDirectory : FileCacheDirectory {
        /**
         * Null while there is no application context; otherwise the terminations folder under
         * filesDir, which is not created here.
         */
        override val fileDirectory: File?
            get() = appCtx?.let { File(it.filesDir, "terminations") }
    }

    /** The terminations' settings; null before the SDK has a context. */
    private val preferences: SharedPreferences?
        get() = appCtx?.let { CoreServiceLocator.getInstabugSharedPreferences(it, "instabug_terminations") }

    /** Key of the period (ms) after a baseline that still counts as within it, and its default. */
    private val periodSetting = Pair("trm_period", 5_000L)

    /**
     * Re-reads the preference on every access; with no preferences or no stored key, the period is
     * 5,000 ms.
     */
    val configurationProvider: ConfigurationProvider = object : ConfigurationProvider {
        override val period: Long
            get() = preferences?.getLong(periodSetting.first, periodSetting.second) ?: periodSetting.second
    }

    /**
     * Built once when the object initializes, on the provider above, which reads the setting on
     * each access.
     */
    val periodPolicy: PeriodPolicy = PeriodPolicyImpl.Factory.create(configurationProvider)

    /**
     * Each call makes a new single-thread scheduled executor whose thread is named through
     * NamedThreadFactory; nothing here shuts it down.
     */
    fun getScheduledExecutor(name: String): ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor(NamedThreadFactory(name))

    /** Whether this process is in the foreground, as the legacy captor records it. */
    fun getForegroundCheck(): (Context) -> Boolean = { ctx ->
        (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            ?.any { it.pid == Process.myPid() && it.importance == IMPORTANCE_FOREGROUND } == true
    }
}
