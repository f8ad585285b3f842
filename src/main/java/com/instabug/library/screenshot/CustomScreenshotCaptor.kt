/*
 * Routes a screenshot request either to a caller-supplied bitmap provider or to the default
 * capture from CoreServiceLocator, and reports results through the request's capturing callback.
 * captureScreenshot picks the path while holding the object's lock. The provider path posts the
 * provider call to the activity's UI thread, so its callback fires later and outside that lock.
 * Failures at either stage are reported, logged and passed to onCapturingFailure.
 */
package com.instabug.library.screenshot

import android.app.Activity
import android.graphics.Bitmap
import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.screenshot.instacapture.ScreenshotRequest
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.extenstions.constructErrorMessage
import java.util.concurrent.Callable

object CustomScreenshotCaptor : ScreenshotCaptor {

    private const val TAG = "IBG-Core"

    /**
     * Null means captureScreenshot falls back to the default capture, and setScreenshotProvider
     * replaces it outright.
     */
    private var screenshotProvider: Callable<Bitmap>? = null

    fun setScreenshotProvider(screenshotProvider: Callable<Bitmap>?) {
        this.screenshotProvider = screenshotProvider
    }

    /**
     * If the screenshotProvider is null or there is no activity, it will use default screen capture from [CoreServiceLocator].
     * otherwise it'll use the provided [screenshotProvider].
     */
    @Synchronized
    override fun captureScreenshot(request: ScreenshotRequest) {
        try {
            val activity = request.activityHolder().currentActivity()
            // The provider runs on the current activity's UI thread, so it needs an activity; for
            // example, a provider set while the activity is null still goes to the default
            // capture.
            if (screenshotProvider != null && activity != null) {
                runCaptureOnUiThread(activity, request.capturingCallback())
            } else {
                CoreServiceLocator.getScreenshotCapture().captureScreenshot(request)
            }
        } catch (t: Throwable) {
            val errorMessage = constructErrorMessage("couldn't capturing screenshot", t)
            InstabugCore.reportError(t, errorMessage)
            InstabugSDKLogger.e(TAG, errorMessage, t)
            // Errors thrown before the provider task is posted, or by the default capture, still
            // reach the caller's callback here.
            request.capturingCallback().onCapturingFailure(t)
        }
    }

    private fun runCaptureOnUiThread(activity: Activity, listener: ScreenshotCaptor.CapturingCallback) {
        logProviderUsage()
        activity.runOnUiThread {
            captureFromProvider(listener)
        }
    }

    private fun captureFromProvider(listener: ScreenshotCaptor.CapturingCallback) {
        try {
            // The field is read again when the posted task runs, so a provider cleared in the
            // meantime gives null and takes the failure branch below.
            val screenBitmap = screenshotProvider?.call()
            if (screenBitmap != null) {
                listener.onCapturingSuccess(screenBitmap)
            } else {
                listener.onCapturingFailure(IllegalArgumentException("Null Bitmap from Custom Screenshot Provider"))
            }
        } catch (t: Throwable) {
            val errorMessage =
                constructErrorMessage("error while capturing screen shot using screenshotProvider", t)
            InstabugCore.reportError(t, errorMessage)
            InstabugSDKLogger.e(TAG, errorMessage, t)
            listener.onCapturingFailure(t)
        }
    }

    private fun logProviderUsage() {
        InstabugSDKLogger
            .i(TAG, "Using the supplied screenshotProvider to capture the screenshot")
    }
}
