/*
 * Keeps two process-wide values in one eagerly created instance; the volatile fields make each
 * write visible to later reads on any thread.
 */
package com.instabug.library.settings

/** This process's core settings: the device performance class and the fraction of logs kept. */
class CoreSettings private constructor() {
    /** -1 undefined, 0 LOW, 1 AVERAGE, 2 HIGH. */
    @Volatile
    private var devicePerformanceClass = -1

    /**
     * Starts at 1.0, the full fraction, until a setter changes it.
     */
    @Volatile
    private var deviceTrimmingPercentage = 1.0f

    fun getDevicePerformanceClass(): Int = devicePerformanceClass

    fun setDevicePerformanceClass(value: Int) {
        devicePerformanceClass = value
    }

    fun getDeviceTrimmingPercentage(): Float = deviceTrimmingPercentage

    fun setDeviceTrimmingPercentage(value: Float) {
        deviceTrimmingPercentage = value
    }

    companion object {
        private val instance = CoreSettings()

        @JvmStatic
        fun getInstance(): CoreSettings = instance
    }
}
