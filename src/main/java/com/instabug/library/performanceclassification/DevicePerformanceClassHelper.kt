package com.instabug.library.performanceclassification

import com.instabug.library.settings.CoreSettings

/**
 * Reads the stored performance class and log trimming percentage back from CoreSettings, without
 * computing either.
 */
class DevicePerformanceClassHelper {

    fun getDevicePerformanceClass(): Int {
        return CoreSettings.getInstance().getDevicePerformanceClass()
    }

    fun getDeviceTrimmingPercentage(): Float {
        return CoreSettings.getInstance().getDeviceTrimmingPercentage()
    }
}
