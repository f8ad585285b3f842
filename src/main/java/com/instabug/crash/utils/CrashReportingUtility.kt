/*
 * Reports whether crash reporting is on; only ENABLED counts, and any other state reads as off.
 */
package com.instabug.crash.utils

import com.instabug.library.Feature
import com.instabug.library.settings.SettingsManager

object CrashReportingUtility {
    @JvmStatic
    fun isCrashReportingEnabled(): Boolean = SettingsManager.getInstance().crashReportingState == Feature.State.ENABLED
}
