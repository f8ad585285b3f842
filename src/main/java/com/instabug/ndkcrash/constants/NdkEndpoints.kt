/*
 * Holds the two NDK crash endpoints, built on the SDK's base URL; the logs path has a :crash_token
 * segment that is filled in per crash.
 */
package com.instabug.ndkcrash.constants

import com.instabug.library.networkv2.request.Constants

object NdkEndpoints {
    val REQUEST_URL = Constants.BASE_URL + "/crashes/ndk"
    val LOGS_REQUEST_URL = Constants.BASE_URL + "/crashes/:crash_token/state_logs"
}
