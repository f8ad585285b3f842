/*
 * Wraps the core preferences to delete keys; getInstance makes a new wrapper on each call.
 */
package com.instabug.library.settings

import android.content.SharedPreferences
import com.instabug.library.internal.servicelocator.CoreServiceLocator

/** The SDK's stored settings, in the preferences that CoreServiceLocator.corePref uses. */
class SettingsPreferences private constructor(private val preferences: SharedPreferences) {

    fun removeKey(key: String) {
        // apply saves asynchronously.
        preferences.edit().remove(key).apply()
    }

    /** Drops the feature's stored percentage, so the feature reads as its default again. */
    fun removeFeature(feature: String) {
        // Only the percentage key is removed; the feature's _draw value stays, so the device keeps
        // its draw if a percentage is stored again.
        removeKey(feature)
    }

    companion object {
        /** Null before the SDK has a context. */
        @JvmStatic
        fun getInstance(): SettingsPreferences? = CoreServiceLocator.corePreferences()?.let(::SettingsPreferences)
    }
}
