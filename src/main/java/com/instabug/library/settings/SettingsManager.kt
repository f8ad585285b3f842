/*
 * Holds process-wide SDK settings in one eagerly created instance, with volatile fields so that
 * writes show on other threads. The performance class is forwarded to CoreSettings and feature
 * checks to PercentageFeatureHelper.
 */
package com.instabug.library.settings

/** The SDK's settings for this process. */
class SettingsManager private constructor() {
    /**
     * Null until set; getTokenFromState then adds no token header unless the state has one.
     */
    @Volatile
    var appToken: String? = null

    /** 1 when the SDK logs at debug level. */
    @Volatile
    var logLevel: Int = 0

    /**
     * False until setCrashedSession(true) is called.
     */
    @Volatile
    private var crashedSession = false

    /** Marks the current session as ended by a crash. */
    fun setCrashedSession(crashed: Boolean) {
        crashedSession = crashed
    }

    fun isCrashedSession(): Boolean = crashedSession

    @Volatile
    var isAutoScreenRecordingEnabled = false

    @Volatile
    var onReportCreatedListener: com.instabug.library.model.Report.OnReportCreatedListener? = null

    /** Whether crash reporting is on. */
    @Volatile
    var crashReportingState: com.instabug.library.Feature.State = com.instabug.library.Feature.State.ENABLED

    companion object {
        private val instance = SettingsManager()

        @JvmStatic
        fun getInstance(): SettingsManager = instance
    }

    /**
     * Writes to CoreSettings, so its getter sees this value.
     */
    fun setDevicePerformanceClass(value: Int) = CoreSettings.getInstance().setDevicePerformanceClass(value)

    /** Whether [feature]'s stored percentage turns it on for this device; [default] while none is stored. */
    fun isFeatureEnabled(feature: String, default: Boolean): Boolean =
        com.instabug.library.percentagefeatures.PercentageFeatureHelper.isEnabled(feature, default)
}
