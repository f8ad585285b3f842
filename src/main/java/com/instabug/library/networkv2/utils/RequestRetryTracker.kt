/*
 * Counts retries for a few tracked bug-report URL patterns and turns each count into a backoff
 * delay and a retry verdict. Each request is matched against the regex patterns built from those
 * endpoints. All counts live in one process-wide map that incrementRetryCount raises and
 * resetRetryCount sets back to zero.
 */
package com.instabug.library.networkv2.utils

import com.instabug.library.networkv2.request.Constants
import com.instabug.library.networkv2.request.Request
import com.instabug.library.util.StringUtility
import kotlin.math.pow

object RequestRetryTracker {

    private const val MAX_ALLOWED_RETRIES = 6

    private val retryCounts = mutableMapOf(
        StringUtility.getRegexFormatForUrl(Constants.BASE_URL + "/bugs", null) to 0,
        StringUtility.getRegexFormatForUrl(Constants.BASE_URL + "/bugs/:bug_token/state_logs", ":bug_token") to 0,
        StringUtility.getRegexFormatForUrl(Constants.BASE_URL + "/bugs/:bug_token/attachments", ":bug_token") to 0
    )

    @JvmStatic
    fun getBackoffDelay(request: Request): Long {
        val retryCount = getRetryCount(request)
        // Delay grows as e^(count+1), truncated to a Long: count 0 gives 2, and count 5 gives 403.
        return Math.E.pow(retryCount + 1).toLong()
    }

    @JvmStatic
    fun incrementRetryCount(request: Request) {
        findTrackedPattern(request)?.let { pattern ->
            retryCounts[pattern] = retryCounts.getValue(pattern) + 1
        }
    }

    @JvmStatic
    fun resetRetryCount(request: Request) {
        findTrackedPattern(request)?.let { pattern ->
            retryCounts[pattern] = 0
        }
    }

    @JvmStatic
    fun shouldRetry(request: Request): Boolean {
        val isTracked = isTrackedUrl(request)
        val retryCount = getRetryCount(request)
        // Untracked URLs never retry. A tracked URL retries while its count is 0 to 5, so it gets
        // at most six retries.
        return isTracked && retryCount < MAX_ALLOWED_RETRIES
    }

    fun getRetryCount(request: Request): Int {
        return findTrackedPattern(request)?.let { pattern ->
            retryCounts.getValue(pattern)
        } ?: 0
    }

    fun findTrackedPattern(request: Request): String? {
        return retryCounts.keys.find { pattern ->
            request.requestUrl.matches(Regex(pattern))
        }
    }

    fun isTrackedUrl(request: Request) =
        findTrackedPattern(request) != null
}
