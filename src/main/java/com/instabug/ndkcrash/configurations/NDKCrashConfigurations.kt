/*
 * Declares the settings contract for NDK crash reporting: a feature state to read, and setters for
 * availability, the rate-limit period and the last request's start time.
 */
package com.instabug.ndkcrash.configurations

import com.instabug.library.Feature

/** Whether NDK crash reporting is on, and its rate limit. */
interface NDKCrashConfigurations {
    val featureState: Feature.State

    fun setFeatureAvailability(available: Boolean)

    /** Requests are refused for [period] seconds from the last request's start. */
    fun rateLimit(period: Int)

    /**
     * Sets the start time that the rate-limit period is counted from.
     */
    fun setLastRequestStartedAt(requestStartedAt: Long)
}
