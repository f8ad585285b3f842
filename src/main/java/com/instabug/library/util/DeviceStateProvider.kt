/*
 * Reports device facts; total memory comes from ActivityManager.
 */
package com.instabug.library.util

import android.app.ActivityManager
import android.content.Context

/** Reads the device's state. */
object DeviceStateProvider {

    /** The device's total memory in MB, -1 when it can't be read. */
    @JvmStatic
    fun getTotalMemory(context: Context): Long = try {
        // Any exception, such as a null service failing the cast, yields -1.
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        // Converts bytes to whole MB: 4294967296 bytes give 4096.
        info.totalMem / 1048576L
    } catch (e: Exception) {
        -1
    }
}
