/*
 * Checks whether a timestamp lies after a baseline by no more than the configured period; the
 * factory only wraps construction.
 */
package com.instabug.terminations

import com.instabug.terminations.configuration.ConfigurationProvider

internal class PeriodPolicyImpl(
    private val configProvider: ConfigurationProvider,
) : PeriodPolicy {
    override fun isWithin(timestamp: Long, baseline: Long): Boolean {
        val difference: Long = timestamp - baseline
        // With period 10 and baseline 100, timestamp 105 passes, while 100 and 111 fail.
        return difference > 0 && difference <= configProvider.period
    }

    object Factory {
        fun create(configProvider: ConfigurationProvider): PeriodPolicyImpl {
            return PeriodPolicyImpl(configProvider)
        }
    }
}
