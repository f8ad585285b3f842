/*
 * Bundles an activity source and a result callback for a captor, handed out through plain getters.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.screenshot.ScreenshotCaptor

/** A request to capture the screen: where to find the activity shown, and whom to tell the outcome. */
class ScreenshotRequest(
    private val activityHolder: ActivityHolder,
    private val capturingCallback: ScreenshotCaptor.CapturingCallback,
) {
    /**
     * A fun interface, so a lambda can supply the activity; returning null makes
     * DefaultScreenshotCaptor fail the capture.
     */
    fun interface ActivityHolder {
        fun currentActivity(): Activity?
    }

    fun activityHolder() = activityHolder

    fun capturingCallback() = capturingCallback
}
