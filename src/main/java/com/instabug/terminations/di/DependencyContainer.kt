package com.instabug.terminations.di

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.content.Context
import android.os.Process
import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.library.Instabug
import com.instabug.library.util.threading.NamedThreadFactory
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object DependencyContainer {
    val appCtx: Context?
        get() = Instabug.getApplicationContext()

    val fileCacheDirectory = CacheDirectory

    /** In the app's files, so the next launch finds the last snapshot. */
    object CacheDirectory : FileCacheDirectory {
        override val fileDirectory: File?
            get() = appCtx?.let { File(it.filesDir, "terminations") }
    }

    fun getScheduledExecutor(name: String): ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor(NamedThreadFactory(name))

    /** Whether this process is in the foreground, as the legacy captor records it. */
    fun getLegacyDependency(): (Context) -> Boolean = { ctx ->
        (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            ?.any { it.pid == Process.myPid() && it.importance == IMPORTANCE_FOREGROUND } == true
    }
}
