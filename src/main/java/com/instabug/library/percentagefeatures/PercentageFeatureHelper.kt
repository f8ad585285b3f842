/*
 * Rolls features out to a share of devices by comparing a stored per-device draw with a stored
 * percentage, both kept in core preferences.
 */
package com.instabug.library.percentagefeatures

import com.instabug.library.internal.servicelocator.CoreServiceLocator
import java.util.concurrent.ThreadLocalRandom

/**
 * Features turned on for a share of devices: each device draws once per feature a number in [0, 1)
 * and keeps it, so the feature is on where that draw falls below the feature's percentage.
 */
object PercentageFeatureHelper {

    /** Stores [percentage] (0..1) under the feature's own key, which SettingsPreferences.removeFeature clears. */
    @JvmStatic
    fun setPercentage(feature: String, percentage: Double) {
        var stored by CoreServiceLocator.corePref(feature, -1f)
        stored = percentage.toFloat()
    }

    /** [default] while no percentage is stored for [feature]. */
    @JvmStatic
    fun isEnabled(feature: String, default: Boolean): Boolean {
        val percentage by CoreServiceLocator.corePref(feature, -1f)
        // -1 (nothing stored), or any other negative value, falls back to default.
        if (percentage < 0) return default
        var draw by CoreServiceLocator.corePref("${feature}_draw", -1f)
        // The first call draws a value and stores it. With a percentage of 0.25, a draw of 0.1
        // turns the feature on and a draw of 0.6 leaves it off; a percentage of 0 is always off.
        if (draw < 0) draw = ThreadLocalRandom.current().nextFloat()
        return draw < percentage
    }
}
