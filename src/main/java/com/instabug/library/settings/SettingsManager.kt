package com.instabug.library.settings

/** The SDK's settings for this process. */
class SettingsManager private constructor() {
    @Volatile
    var appToken: String? = null

    /** 1 when the SDK logs at debug level. */
    @Volatile
    var logLevel: Int = 0

    /** Whether crash reporting is on. */
    @Volatile
    var crashReportingState: com.instabug.library.Feature.State = com.instabug.library.Feature.State.ENABLED

    companion object {
        private val instance = SettingsManager()

        @JvmStatic
        fun getInstance(): SettingsManager = instance
    }
}
