/*
 * Contract for screenshot capture: captureScreenshot returns nothing, so results reach callers
 * only through CapturingCallback's success or failure method.
 */
package com.instabug.library.screenshot

import android.graphics.Bitmap
import com.instabug.library.screenshot.instacapture.ScreenshotRequest

interface ScreenshotCaptor {
    fun captureScreenshot(request: ScreenshotRequest)

    interface CapturingCallback {
        fun onCapturingFailure(throwable: Throwable?)

        fun onCapturingSuccess(bitmap: Bitmap?)
    }
}
