/*
 * Checks that the custom screenshot captor takes its bitmap from an installed provider, draws the
 * activity's window when no provider is set, and reports a null result or a provider exception
 * through the failure callback. Every case goes through capture, which clears the recorded
 * outcome, installs the provider, sends a request from a worker thread and then idles the main
 * looper so the callback has run before the assertions. The provider set on the captor lasts
 * between tests, so it is cleared after each one.
 */
package com.instabug.library.screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import com.instabug.library.screenshot.instacapture.ScreenshotRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CustomScreenshotCaptorTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var bitmap: Bitmap? = null
    private var failure: Throwable? = null
    private var onUiThread = false

    // Requested from a background thread; the outcome arrives once the main looper runs.
    private fun capture(provider: Callable<Bitmap>?) {
        // Cleared first so a result left by the previous capture can't satisfy the next assertion;
        // onUiThread is not reset.
        bitmap = null; failure = null
        CustomScreenshotCaptor.setScreenshotProvider(provider)
        val request = ScreenshotRequest({ activity }, object : ScreenshotCaptor.CapturingCallback {
            override fun onCapturingSuccess(bitmap: Bitmap?) {
                this@CustomScreenshotCaptorTest.bitmap = bitmap
                // Recorded so the test can check that the success callback arrives on the main
                // looper even though the request came from another thread.
                onUiThread = Looper.myLooper() == Looper.getMainLooper()
            }

            override fun onCapturingFailure(throwable: Throwable?) { failure = throwable }
        })
        // Joining ensures the worker has handed off its request before the main looper is drained
        // below.
        thread { CustomScreenshotCaptor.captureScreenshot(request) }.join()
        // Runs the tasks queued on the main looper, which is where the callback is delivered.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun clearProvider() = CustomScreenshotCaptor.setScreenshotProvider(null)

    @Test
    fun capturesFromTheProviderOnTheUiThreadElseTheWindow() {
        val provided = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        capture { provided }
        assertSame(provided, bitmap)
        assertTrue(onUiThread)

        capture(null)
        val decor = activity.window.decorView
        // Guards against comparing two zero sizes: the decor view must already be laid out.
        assertTrue(decor.width > 0)
        // With no provider the bitmap takes the decor view's dimensions.
        assertEquals(decor.width to decor.height, bitmap!!.width to bitmap!!.height)
    }

    @Test
    fun reportsANullBitmapOrAThrowingProviderAsFailure() {
        capture { null }
        // A provider that returns null is reported as IllegalArgumentException, not passed on as a
        // null bitmap.
        assertTrue(failure is IllegalArgumentException)
        val error = IllegalStateException("no screen")
        capture { throw error }
        // The provider's own exception reaches the failure callback as the same instance, and no
        // success result is recorded.
        assertSame(error, failure)
        assertNull(bitmap)
    }
}
