package com.instabug.library.internal.servicelocator

import android.content.Context
import android.content.SharedPreferences

/** Hands the SDK's core services to its modules. */
object CoreServiceLocator {
    @JvmStatic
    fun getInstabugSharedPreferences(context: Context, name: String): SharedPreferences? =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic
    fun getScreenshotCapture(): com.instabug.library.screenshot.ScreenshotCaptor =
        com.instabug.library.screenshot.instacapture.DefaultScreenshotCaptor

    @JvmStatic
    fun getReproStepsProxy() = com.instabug.library.visualusersteps.ReproStepsProxy

    /** Set by a module that labels touched views its own way; null when there is none. */
    @Volatile
    var touchedViewExtractor: com.instabug.library.visualusersteps.TouchedViewExtractorExtension? = null

    @JvmStatic
    fun getTouchedViewExtractorExtension() = touchedViewExtractor
}
