/*
 * One shared instance behind a private constructor; the flag is volatile, so every thread sees the
 * latest value.
 */
package com.instabug.crash.screenrecording

/** Auto screen recording of the fatal crash module. */
class AutoScreenRecordingHelper private constructor() {
    /** Whether auto screen recording is available to this process. */
    @Volatile
    var isEnabled = false

    companion object {
        private val instance = AutoScreenRecordingHelper()

        @JvmStatic
        fun getInstance(): AutoScreenRecordingHelper = instance
    }
}
