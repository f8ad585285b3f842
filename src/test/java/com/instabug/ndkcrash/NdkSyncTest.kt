/*
 * Checks that recovered NDK crashes are sent to a local API server and then deleted. A crash goes
 * out in up to three requests, the crash itself, its state logs and its attachments, the last two
 * under the path of the created crash; the row's sync_state records how far it got, so a later
 * sync resumes there. The tests cover a full send, rate limiting at the first and the second
 * request, a missing attachment, a response without an id, and titles built from real signals
 * raised in child JVMs. Each test resets and enables the feature and starts a new server, stopped
 * afterwards.
 */
package com.instabug.ndkcrash

import com.instabug.apiserver.ApiServer
import com.instabug.commons.caching.DiskHelper
import com.instabug.commons.models.IncidentMetadata
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.networkv2.RequestResponse
import com.instabug.ndkcrash.di.NdkServiceLocator
import com.instabug.ndkcrash.models.NDKCrashIncident
import com.instabug.ndkcrash.sync.NDKCrashRequestCallbacks
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.react.example.nativeLibs.runChildJvm
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** NDK crash sync against the API server stand-in, and native crashes reported with their signal. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK TLS fails under Conscrypt
class NdkSyncTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        Ndk.reset()
        Ndk.enable()
        // A new server per test, so received holds only this test's requests.
        server = startApiServer()
    }

    @After
    fun tearDown() {
        server.stop()
        Ndk.reset()
    }

    @Test
    fun crashGoesOutWithItsLogsAndAttachmentThenIsDeleted() {
        Ndk.oldSession("s1", Ndk.trace("SIGSEGV", "Segmentation violation", 1200))
        // A screenshot in the session's repro steps directory becomes the crash's one attachment.
        File(CoreServiceLocator.getReproScreenshotsCacheDir().directory, "s1/step_1.png").apply { parentFile!!.mkdirs() }.writeText("png")
        Ndk.recover()
        // Logs and attachments go to the path of the crash created by the first request.
        assertEquals(listOf("/crashes/ndk", "/crashes/1/state_logs", "/crashes/1/attachments"), server.received.map { it.path })
        val crash = JSONObject(server.received[0].body)
        // The title is the signal name followed by its description in parentheses.
        assertEquals("SIGSEGV (Segmentation violation)", crash.getString("title"))
        assertEquals(1, crash.getInt("attachments_count"))
        assertTrue(server.received[2].body.contains("step_1.png") && server.received[2].body.contains("VISUAL_USER_STEPS"))
        // The crash row and its attachment rows are gone, as is the incident's saved directory.
        assertEquals(0, Ndk.column("session_id").size + Ndk.column("id", "attachments").size)
        assertFalse(DiskHelper.getIncidentSavingDirectory(Ndk.app, "NDKCrash", "s1").exists())
    }

    @Test
    fun rateLimitDeletesTheCrashAndTheNextOnesInItsWindow() {
        // The very first request gets 429, with a 60-second window.
        server.rateLimit(0, 60)
        Ndk.oldSession("r1", Ndk.trace("SIGABRT", "Abort program", 10))
        Ndk.recover()
        assertEquals(listOf(429), server.received.map { it.code })
        val prefs = Ndk.prefs.preferences
        // The window runs 60 000 ms from when the request started, e.g. a start at 1 000 gives
        // limited until 61 000.
        assertEquals(prefs.getLong("last_ndk_crash_request_started_at", 0) + 60_000, prefs.getLong("ndk_crashes_rate_limited_until", 0))
        // The rate-limited crash is deleted rather than kept for a retry.
        assertEquals(0, Ndk.column("session_id").size)
        Ndk.oldSession("r2", Ndk.trace("SIGABRT", "Abort program", 10))
        Ndk.recover()
        // Still inside the window, r2 is deleted without a request: the server saw only the first
        // one.
        assertEquals(1, server.received.size)
        assertEquals(0, Ndk.column("session_id").size)
    }

    /** The crash request goes out, its logs get a 429: the row stays at state 1 with its token; then the limit ends. */
    private fun crashStoppedAtItsLogs(session: String): String {
        // One request passes, then 429: the crash is created and its logs are refused.
        server.rateLimit(1, 60)
        Ndk.oldSession(session, Ndk.trace("SIGSEGV", "Segmentation violation", 5))
        File(CoreServiceLocator.getReproScreenshotsCacheDir().directory, "$session/step_1.png").apply { parentFile!!.mkdirs() }.writeText("png")
        Ndk.recover()
        assertEquals(listOf(200, 429), server.received.map { it.code })
        // State 1 means the crash was sent and its logs were not.
        assertEquals(listOf("1"), Ndk.column("sync_state"))
        // Lifts the limit for the next sync.
        server.rateLimit(Int.MAX_VALUE, 0)
        // The path of the single attachment file, so a test can delete it.
        return Ndk.column("local_path", "attachments").single()!!
    }

    @Test
    fun crashStoredAtStateOneIsFinishedOnTheNextSync() {
        crashStoppedAtItsLogs("t1")
        NdkServiceLocator.getSync().syncCrashes()
        // The sync resumes at the logs; dropping the first two received requests leaves no second
        // crash request.
        assertEquals(listOf("/crashes/1/state_logs", "/crashes/1/attachments"), server.received.drop(2).map { it.path })
        assertEquals(0, Ndk.column("session_id").size)
    }

    @Test
    fun crashWhoseOnlyAttachmentIsGoneIsDeletedAfterItsLogs() {
        // With its file gone the attachments request is skipped and the crash is still deleted.
        assertTrue(File(crashStoppedAtItsLogs("g1")).delete())
        NdkServiceLocator.getSync().syncCrashes()
        assertEquals(listOf("/crashes/1/state_logs"), server.received.drop(2).map { it.path })
        assertEquals(0, Ndk.column("session_id").size)
    }

    @Test
    fun responseWithoutIdKeepsTheCrashUnsentTillTheNetworkComesBack() {
        Ndk.start()
        Ndk.insertCrash("m1")
        val crash = NDKCrashIncident("m1", IncidentMetadata.create())
        // A 200 response without an id leaves the row unsent at state 0.
        NDKCrashRequestCallbacks(NdkServiceLocator.getSync(), crash).onSucceeded(RequestResponse(200, "{}"))
        assertEquals(listOf("0"), Ndk.column("sync_state"))
        assertTrue(server.received.isEmpty())
        // Network activation starts a sync that sends the crash again.
        IBGCoreEventSubscriber.bus.post(IBGSdkCoreEvent.NetworkActivated)
        Ndk.drain()
        // No attachments request: this crash has none.
        assertEquals(listOf("/crashes/ndk", "/crashes/1/state_logs"), server.received.map { it.path })
        assertEquals(0, Ndk.column("session_id").size)
    }

    @Test
    fun nativeCrashIsReportedWithItsSignal() {
        for ((session, trigger) in listOf("segv" to "crashNDK", "abrt" to "causeSIGABRTCrash")) {
            // The child's crash directory is the old session's ndk directory, so recovery finds
            // the real traces.
            runChildJvm(NdkCrashChild::class.java, listOf(File(Ndk.oldSession(session, null), "ndk").path, trigger))
        }
        Ndk.recover()
        // Real signal descriptions can differ from those Ndk.trace writes, as the longer SIGSEGV
        // text shows.
        assertEquals(
            setOf("SIGSEGV (Segmentation violation (invalid memory reference))", "SIGABRT (Abort program)"),
            server.received.filter { it.path == "/crashes/ndk" }.map { JSONObject(it.body).getString("title") }.toSet()
        )
    }
}
