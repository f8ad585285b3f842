/*
 * Takes the activity and the callback from a ScreenshotRequest; the outcome always reaches that
 * callback.
 */
package com.instabug.library.screenshot.instacapture

import android.graphics.Bitmap
import android.graphics.Canvas
import com.instabug.library.screenshot.ScreenshotCaptor

/** Captures the activity shown by drawing its window into a bitmap on the UI thread. */
object DefaultScreenshotCaptor : ScreenshotCaptor {
    override fun captureScreenshot(request: ScreenshotRequest) {
        val callback = request.capturingCallback()
        // With no activity, the failure is reported at once on the caller's thread.
        val activity = request.activityHolder().currentActivity()
            ?: return callback.onCapturingFailure(IllegalStateException("No activity to capture"))
        // Views must be drawn on the UI thread, so both callbacks run there too.
        activity.runOnUiThread {
            try {
                val view = activity.window.decorView
                // A view not yet laid out has zero width or height, which createBitmap rejects,
                // ending in onCapturingFailure.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                callback.onCapturingSuccess(bitmap)
            } catch (t: Throwable) {
                callback.onCapturingFailure(t)
            }
        }
    }
}
