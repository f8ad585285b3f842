/*
 * Declares a check of whether a timestamp falls within a period after a baseline.
 */
package com.instabug.terminations

internal interface PeriodPolicy {
    fun isWithin(timestamp: Long, baseline: Long): Boolean
}
