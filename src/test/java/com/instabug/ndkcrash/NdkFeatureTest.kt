/*
 * Drives the NDK crash feature through the SDK's lifecycle and its configuration sources under
 * Robolectric. Ndk.reset runs before and after every test so feature state, preferences and
 * subscriptions start cleared. The tests then start the SDK, post state changes, fetched-features
 * events or toggle changes, and read the feature state, the session's ndk directory and state
 * snapshot, the crash table and the IBG-NDK log. Work done off the test thread is waited for with
 * Ndk.await or Ndk.drain.
 */
package com.instabug.ndkcrash

import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.diagnostics.di.DiagnosticsLocator
import com.instabug.commons.snapshot.StateSnapshotCaptor
import com.instabug.crash.eventbus.NDKCrashReportingFeatureStateChange
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.InstabugState
import com.instabug.library.InstabugStateProvider
import com.instabug.library.core.eventbus.InstabugStateEventBus
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.settings.SettingsManager
import com.instabug.ndkcrash.configurations.NDKCrashPreferences
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog

/** The plugin in the SDK start, the features response, the app's toggle. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK TLS fails under Conscrypt
class NdkFeatureTest {
    /**
     * Getters, so each read follows the current session directory.
     */
    private val session get() = CommonsLocator.getCrashesCacheDir().currentSessionDirectory!!
    private val snapshot get() = StateSnapshotCaptor.getSnapshotFile(session)

    @Before
    @After
    fun reset() = Ndk.reset()

    /**
     * Counts matching log lines; tests compare counts before and after to see whether a message
     * was logged again.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("IBG-NDK").count { text in it.msg }

    /**
     * The state is set before posting so listeners that read the provider see the posted value.
     */
    private fun sdk(state: InstabugState) {
        InstabugStateProvider.getInstance().state = state
        InstabugStateEventBus.getInstance().post(state)
    }

    @Test
    fun pluginFollowsTheSdk() {
        // Marked available before the SDK starts so the plugin comes up enabled.
        Ndk.prefs.setFeatureAvailability(true)
        Ndk.start()
        // The NDK module is the only plugin registered.
        val plugin = Instabug.plugins.single()
        assertEquals("ndk", DiagnosticsLocator.ndkIncidentTypeGetter!!().diagnosticsName)
        assertTrue(plugin.isFeatureEnabled() && Ndk.manager.isStarted)
        // Starting writes a state snapshot for the current session.
        Ndk.await { snapshot.exists() }
        snapshot.delete()
        // Sleeping writes it again, as the second wait shows.
        plugin.sleep()
        Ndk.await { snapshot.exists() }
        File(session, "ndk").delete()
        // Waking recreates the ndk directory once the queued work is drained.
        plugin.wake()
        Ndk.drain()
        assertTrue(File(session, "ndk").isDirectory)

        sdk(InstabugState.DISABLED)
        // With the SDK disabled the manager stops, the feature reads disabled and its
        // subscriptions are released.
        assertFalse(Ndk.manager.isStarted || plugin.isFeatureEnabled() || Ndk.manager.disposables != null)
        snapshot.delete()
        plugin.sleep()
        // No snapshot after sleeping while disabled; the half second gives a late write time to
        // appear.
        Thread.sleep(500)
        assertFalse(snapshot.exists())

        val starts = logged("onSDKStarted")
        sdk(InstabugState.ENABLED)
        // Posting ENABLED twice starts the SDK only once.
        sdk(InstabugState.ENABLED)
        assertEquals(starts + 1, logged("onSDKStarted"))
        // After stop the plugin no longer follows SDK state: disabling leaves the manager started.
        plugin.stop()
        sdk(InstabugState.DISABLED)
        assertTrue(Ndk.manager.isStarted)
    }

    @Test
    fun featuresResponseTurnsTheFeatureOnAndOff() {
        Ndk.start()
        val bus = IBGCoreEventSubscriber.bus
        // The crashes.ndk flag turns the feature on, loads the native library and creates the ndk
        // directory without logging handler registration.
        bus.post(IBGSdkCoreEvent.FeaturesFetched("""{"crashes":{"ndk":true}}"""))
        assertEquals(Feature.State.ENABLED, Ndk.prefs.featureState)
        assertTrue(NDKCrashManagerImpl.libraryLoaded && File(session, "ndk").isDirectory)
        assertEquals(0, logged("registering NDK crash handler"))
        Ndk.await { snapshot.exists() }

        Ndk.insertCrash("s1")
        // The stored per-key state now says disabled, yet a malformed response only logs an error
        // and keeps the crash row.
        NDKCrashPreferences.featureStates["NDK_CRASHES_FEATURE_STATE"] = false
        bus.post(IBGSdkCoreEvent.FeaturesFetched("{broken"))
        assertEquals(1, logged("Error while handling ndk configuration"))
        assertEquals(1, Ndk.column("session_id").size)
        // The features-updated event applies the stored off state and deletes the stored crashes.
        bus.post(IBGSdkCoreEvent.Features.Updated)
        assertEquals(0, Ndk.column("session_id").size)

        NDKCrashPreferences.featureStates.clear()
        bus.post(IBGSdkCoreEvent.FeaturesFetched("""{"crashes":{"ndk":true}}"""))
        Ndk.insertCrash("s2")
        // A response turning NDK off disables the feature and clears stored crashes.
        bus.post(IBGSdkCoreEvent.FeaturesFetched("""{"crashes":{"ndk":false}}"""))
        assertEquals(Feature.State.DISABLED, Ndk.prefs.featureState)
        assertEquals(0, Ndk.column("session_id").size)
    }

    @Test
    fun toggleNeedsAvailabilityAndCrashReporting() {
        Ndk.start()
        val toggle = NDKCrashReportingFeatureStateChange.getInstance()
        // Enabling while the feature is unavailable only logs.
        toggle.post(Feature.State.ENABLED)
        assertEquals(1, logged("disabled for your Instabug company account"))
        Ndk.prefs.setFeatureAvailability(true)
        SettingsManager.getInstance().crashReportingState = Feature.State.DISABLED
        // Available but with crash reporting off: again only logged.
        toggle.post(Feature.State.ENABLED)
        assertEquals(1, logged("while Crash reporting is disabled"))
        SettingsManager.getInstance().crashReportingState = Feature.State.ENABLED
        toggle.post(Feature.State.DISABLED)
        assertEquals(Feature.State.DISABLED, Ndk.prefs.featureState)
        // With both conditions met the toggle works both ways, and enabling creates the ndk
        // directory.
        toggle.post(Feature.State.ENABLED)
        assertEquals(Feature.State.ENABLED, Ndk.prefs.featureState)
        assertTrue(File(session, "ndk").isDirectory)
    }
}
