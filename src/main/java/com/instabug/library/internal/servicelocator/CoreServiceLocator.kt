package com.instabug.library.internal.servicelocator

import android.content.Context
import android.content.SharedPreferences

/** Hands the SDK's core services to its modules. */
object CoreServiceLocator {
    @JvmStatic
    fun getInstabugSharedPreferences(context: Context, name: String): SharedPreferences? =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    private val reproScreenshotsCacheDir = com.instabug.library.WatchableSpansCacheDirectory("repro-screenshots")
    private val hubDataWatcher = com.instabug.library.WatchableSpansCacheDirectory("hub")

    @JvmStatic
    fun getReproScreenshotsCacheDir(): com.instabug.library.WatchableSpansCacheDirectory = reproScreenshotsCacheDir

    @JvmStatic
    fun getHubDataWatcher(): com.instabug.library.logscollection.DataWatcher = hubDataWatcher
}
