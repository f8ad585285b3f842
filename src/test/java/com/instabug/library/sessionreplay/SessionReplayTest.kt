/*
 * Exercises the public Session Replay API and its helpers against real shared preferences. Flags
 * under "session_replay_*" decide whether a user setting under "user_session_replay_*" is stored
 * or only logged. The test waits for an empty task on APIChecker.executor before each read, so
 * setter work queued there ahead of it has finished. Other cases check the replay link callback,
 * listener registration during dispatch, the summed size of storage files, registration of a
 * file-operation runner, and how plugin objects are sorted into session data controllers and lazy
 * providers.
 */
package com.instabug.library.sessionreplay

import com.instabug.library.BaseComponent
import com.instabug.library.Instabug
import com.instabug.library.apichecker.APIChecker
import com.instabug.library.core.plugin.SessionDataPluginHelper
import com.instabug.library.internal.filestore.FileOperation
import com.instabug.library.sessionV3.providers.FeatureSessionDataController
import com.instabug.library.sessionV3.providers.FeatureSessionDataControllerHost
import com.instabug.library.sessionV3.providers.FeatureSessionLazyDataProvider
import com.instabug.library.sessionreplay.di.SessionReplayDiContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class SessionReplayTest {
    /**
     * A getter, so the application context is looked up on each use rather than when the test is
     * constructed.
     */
    private val prefs get() = Instabug.getApplicationContext()!!.getSharedPreferences("instabug_session_replay", 0)

    /**
     * Turns the callback-based link lookup into a blocking call; get() waits until the callback
     * completes the future.
     */
    private fun link(): String? = CompletableFuture<String?>().also { f ->
        SessionReplay.getSessionReplayLink { f.complete(it) }
    }.get()

    @Test
    fun `setters store when available, enabling an unavailable feature only logs`() {
        // Replay is available and network logs are not; these flags decide which of the setters
        // below take effect.
        prefs.edit().putBoolean("session_replay_enabled", true).putBoolean("session_replay_network", false).commit()
        SessionReplay.setEnabled(true)
        SessionReplay.setNetworkLogsEnabled(true)
        SessionReplay.setIBGLogsEnabled(false)
        SessionReplay.setUserStepsEnabled(true)
        // Waiting on an empty task submitted after the setters lets their queued writes land
        // before the reads.
        APIChecker.executor.submit {}.get()
        assertTrue(prefs.getBoolean("user_session_replay_enabled", false))
        // Network logs are unavailable, so enabling them stores nothing and only logs the message
        // checked below.
        assertFalse(prefs.contains("user_session_replay_network"))
        // The read defaults to true, so false can only come from a stored value.
        assertFalse(prefs.getBoolean("user_session_replay_instabug_log", true))
        assertTrue(prefs.getBoolean("user_session_replay_user_steps", false))
        assertTrue(ShadowLog.getLogsForTag("IBG-Core").any {
            it.msg.startsWith("Network logs for Session Replay could not be enabled as it's currently disabled for your Instabug company account")
        })
        // Turning an unavailable feature off is still stored, unlike turning it on.
        SessionReplay.setNetworkLogsEnabled(false)
        APIChecker.executor.submit {}.get()
        assertFalse(prefs.getBoolean("user_session_replay_network", true))
    }

    @Test
    fun `link of the running session, null when the lookup fails`() {
        prefs.edit().putString("sr_session_link", "https://localhost/replay/s1").commit()
        assertEquals("https://localhost/replay/s1", link())
        // An int under the link's key makes the string read fail, and the lookup reports null
        // instead of throwing.
        prefs.edit().putInt("sr_session_link", 3).commit()
        assertNull(link())
    }

    @Test
    fun `listeners once, storage sizes, component registration`() {
        val seen = mutableListOf<Boolean>()
        val listener = SessionReplayStateListener { seen.add(it) }
        SessionReplayListenerRegistry().apply {
            // The first listener adds another from a second thread while the change is dispatched.
            addListener { Thread { addListener { seen.add(!it) } }.apply { start(); join() } }
            // The same listener is added twice, and a third is added from another thread while
            // this change is dispatched.
            addListener(listener); addListener(listener); notifyStateChanged(true)
        }
        // A single true: the duplicate listener is called once and the late listener is not called
        // for this change.
        assertEquals(listOf(true), seen)

        val dir = Files.createTempDirectory("sr").toFile()
        // Creates parent directories so names such as d/a land inside the directory d.
        fun file(name: String, size: Int) = File(dir, name).also { it.parentFile.mkdirs(); it.writeBytes(ByteArray(size)) }
        fun storage(p: File, f: File, d: File, s: File) = object : SessionReplayStorageFiles {
            override val primaryFile = p
            override val fallbackFile = f
            override val filesDirectory = d
            override val secondaryFile = s
        }
        // Two files of 40 and 60 bytes inside the first set's files directory.
        file("d/a", 40); file("d/b", 60)
        val first = storage(file("p", 10), file("f", 100), File(dir, "d"), file("s", 7))
        // The second set points its primary file and files directory at a path that does not
        // exist.
        val second = storage(File(dir, "none"), file("f2", 5), File(dir, "none"), file("s2", 3))
        assertEquals(118L, SessionReplayFileSizeCalculator()(listOf(first, second)))

        val runner = object : FileOperationRunner {
            // Never completes; registration is all this case checks.
            override fun submit(fileOperation: FileOperation<*, *>?) = CompletableFuture<Any>()
        }
        FileOperationRunner.Helper.register(runner)
        // Registering through the helper puts the runner in BaseComponent's registry.
        assertTrue(runner in BaseComponent.registered)
    }

    @Test
    fun `plugins' session data controllers, session replay's last, and lazy providers`() {
        val controller = object : FeatureSessionDataController {}
        val host = object : FeatureSessionDataControllerHost {
            override val sessionDataController = controller
        }
        val lazy = object : FeatureSessionLazyDataProvider {}
        // A plain string among the plugins must be skipped by both filters.
        val plugins = listOf(host, "other", lazy)
        // Controllers come in plugin order, with session replay's own controller appended last
        // although it is not in the list.
        assertEquals(
            listOf(controller, SessionReplayDiContainer.getSessionDataControllerHost().sessionDataController),
            SessionDataPluginHelper.getSessionDataControllers(plugins)
        )
        // Only objects implementing the lazy provider interface pass.
        assertEquals(listOf(lazy), SessionDataPluginHelper.filterLazyDataProviders(plugins))
    }
}
