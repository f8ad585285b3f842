/*
 * Reads android.os.Build fields through static methods, so callers get device, manufacturer and
 * API level from one place.
 */
package com.instabug.library

import android.os.Build

/** The device's build fields. */
object BuildFieldsProvider {
    @JvmStatic
    fun provideBuildDevice(): String? = Build.DEVICE

    @JvmStatic
    fun provideBuildManufacturer(): String? = Build.MANUFACTURER

    @JvmStatic
    fun provideBuildVersion(): Int = Build.VERSION.SDK_INT
}
