/*
 * Tests device performance classification. A features response sets the class and trimming
 * percentage either from a device override list or from the hardware class. SDK start restores or
 * resets those values, and the tests also check how the device hash and memory class are computed.
 * setUp fakes a manufacturer and device with 1 GB of RAM and clears both settings.
 */
package com.instabug.library.performanceclassification

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.instabug.library.Instabug
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.percentagefeatures.PercentageFeatureHelper
import com.instabug.library.settings.CoreSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DevicePerformanceClassTest {
    private val context: Context get() = Instabug.getApplicationContext()!!
    private val settings get() = CoreSettings.getInstance()
    /**
     * The expected device hash: the upper-cased manufacturer and device from setUp, joined.
     */
    private val hash = "ACMEPHONE1".hashCode()

    /**
     * Total memory in bytes is mb times 1,048,576.
     */
    private fun setTotalMemoryMb(mb: Long) = shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = mb * 1048576L })

    /**
     * Features JSON with the enable percentage, the low limit, an average limit fixed at 0.5, and
     * an average-device override list of one hash.
     */
    private fun response(percentage: Int, averageDevice: Int, lowLimit: Double) = JSONObject(
        """{"diagnostics":{"dv_perf":{"dv_perf_class":$percentage,"dv_perf_class_low_limit":$lowLimit,
        "dv_perf_class_avg_limit":0.5,"dv_perf_class_override":{"average_perf_device":[$averageDevice]}}}}"""
    )

    /**
     * Delivers the response the way a features fetch does, through the core event bus.
     */
    private fun fetched(response: JSONObject) = IBGCoreEventSubscriber.bus.post(IBGSdkCoreEvent.FeaturesFetched(response.toString()))

    private fun sdkStart() = Instabug.Builder(context as Application, "token").build()

    private fun assertReset() {
        assertEquals(-1, settings.getDevicePerformanceClass())
        assertEquals(1.0f, settings.getDeviceTrimmingPercentage())
        val keys = context.getSharedPreferences("instabug", Context.MODE_PRIVATE).all.keys
        // No class key or ibg_ key may remain in the instabug preferences.
        assertTrue(keys.toString(), keys.none { it.startsWith("ibg_") || it == "DEVICE_PERFORMANCE_CLASS" })
    }

    @Before
    fun setUp() {
        ShadowBuild.setManufacturer("Acme")
        ShadowBuild.setDevice("phone1")
        setTotalMemoryMb(1024) // LOW by hardware
        settings.setDevicePerformanceClass(-1)
        settings.setDeviceTrimmingPercentage(1.0f)
    }

    @Test
    fun `features response - override class and its limit, else hardware class, off resets`() {
        // This device is in the average list, so class 1 and the average limit 0.5 apply; the low
        // limit 0.25 goes unused.
        fetched(response(1, hash, 0.25))
        assertEquals(1, settings.getDevicePerformanceClass())
        assertEquals(0.5f, settings.getDeviceTrimmingPercentage())

        // Hash 7 doesn't match, so the 1 GB hardware class 0 applies, with trimming 1.0 despite
        // the low limit of 1.5.
        DevicePerformanceClassManager.onFeaturesReceived(response(1, 7, 1.5))
        assertEquals(0, settings.getDevicePerformanceClass())
        assertEquals(1.0f, settings.getDeviceTrimmingPercentage())

        // Percentage 0 turns the feature off and resets everything.
        DevicePerformanceClassManager.onFeaturesReceived(response(0, hash, 0.25))
        assertReset()
    }

    @Test
    fun `classify - on keeps the stored override class and limit, off resets`() {
        DevicePerformanceClassManager.onFeaturesReceived(response(1, hash, 0.25))
        // Clears the in-memory values as a new process would; SDK start must restore them from
        // what was stored.
        settings.setDevicePerformanceClass(-1) // as in a new process
        settings.setDeviceTrimmingPercentage(1.0f)
        sdkStart()
        assertEquals(1, settings.getDevicePerformanceClass())
        assertEquals(0.5f, settings.getDeviceTrimmingPercentage())

        // With the feature off, the next start resets.
        PercentageFeatureHelper.setPercentage("DEVICE_PERFORMANCE_CLASS", 0.0)
        sdkStart()
        assertReset()
    }

    @Test
    fun `classifyDevice LOW at 2 GB, hash from manufacturer and device, -1 without one`() {
        // 2 GB still classes as LOW (0).
        setTotalMemoryMb(2048)
        val provider = DeviceInfoProvider(context)
        assertEquals(0, provider.classifyDevice())
        assertTrue(provider.matchesDeviceList(setOf(1, hash)))
        // Without a device name there is no hash, and -1 is returned.
        ShadowBuild.setDevice(null)
        assertEquals(-1, provider.getDeviceHash())
    }
}
