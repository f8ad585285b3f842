/*
 * Checks how NDK traces left in earlier session directories are recovered into the crash table
 * when a new session starts. Each test starts from a reset, enabled feature, with a watcher on the
 * crashes cache directory keeping old session directories in place. Recovery stores a row and a
 * state file per trace, posts NDKSessionCrashedEvent with the trace's session duration, renames
 * the trace, trims the table to its newest 100 rows and deletes stale state files. Events go into
 * a thread-safe list because recovery runs off the test thread.
 */
package com.instabug.ndkcrash

import com.instabug.commons.di.CommonsLocator
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.core.eventbus.NDKSessionCrashedEvent
import com.instabug.library.core.eventbus.OnSessionCrashedEventBus
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** Earlier sessions' NDK traces become stored crashes (the sync after it finds no server). */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK TLS fails under Conscrypt
class NdkRecoveryTest {
    private val events = CopyOnWriteArrayList<NDKSessionCrashedEvent>()
    /**
     * Subscribed when the test instance is built, one per test, and disposed in tearDown.
     */
    private val subscription = OnSessionCrashedEventBus.getInstance().subscribe { events.add(it) }

    @Before
    fun setUp() {
        Ndk.reset()
        Ndk.enable()
        // another module still reads the old sessions: they stay
        CommonsLocator.getCrashesCacheDir().addWatcher(2)
    }

    @After
    fun tearDown() {
        subscription.dispose()
        // Removed with the same id it was added with.
        CommonsLocator.getCrashesCacheDir().removeWatcher(2)
        Ndk.reset()
    }

    @Test
    fun oldSessionsBecomeStoredCrashes() {
        val a = Ndk.oldSession("a", Ndk.trace("SIGSEGV", "Segmentation violation", 1500))
        val b = Ndk.oldSession("b", Ndk.trace("SIGABRT", "Abort program", 700))
        // A state file with the ndk_crash_state_ prefix in the app's data directory, which
        // recovery deletes.
        val stale = File(Ndk.app.filesDir.parentFile, "ndk_crash_state_stale").apply { writeText("state") }
        Ndk.recover()
        assertEquals(setOf("a", "b"), Ndk.column("session_id").toSet())
        // Every stored crash points at a non-empty state file.
        assertTrue(Ndk.column("state_file").all { File(it!!).length() > 0 })
        // Each event carries its trace's sessionDuration.
        assertEquals(setOf(NDKSessionCrashedEvent("a", 1500), NDKSessionCrashedEvent("b", 700)), events.toSet())
        for (dir in listOf(a, b)) {
            // After being stored, each trace is renamed to stacktrace-mig.txt and the original
            // name is gone.
            assertTrue(File(dir, "ndk/stacktrace-mig.txt").exists() && !File(dir, "ndk/stacktrace.txt").exists())
        }
        assertFalse(stale.exists())
    }

    @Test
    fun onlyTheNewest100AreKeptAndATraceNeedNotBeJson() {
        // 105 inserted rows plus one recovered crash make 106, so the six oldest (old-0 to old-5)
        // are dropped and old-6 comes first by rowid.
        repeat(105) { Ndk.insertCrash("old-$it") }
        Ndk.oldSession("garbled", "not json")
        Ndk.recover()
        val sessions = Ndk.column("session_id")
        assertEquals(100, sessions.size)
        assertEquals(listOf("old-6", "garbled"), listOf(sessions.first(), sessions.last()))
        // A trace that is not JSON is kept verbatim as the stack trace.
        assertEquals("not json", Ndk.column("crash_stack_trace").last())
        // With no sessionDuration to read the event carries 0; the inserted rows raise no events.
        assertEquals(listOf(NDKSessionCrashedEvent("garbled", 0)), events)
    }

    @Test
    fun theDataHubsEarlierSpanGoesOnceTheNdkConsents() {
        val hub = File(Ndk.app.filesDir, "data-hub")
        val earlier = File(hub, "earlier-launch").apply { mkdirs() }
        Ndk.start() // the plugin watches the hub data; waking, it recovers and consents
        // The earlier span's directory is removed once the NDK module has consented.
        Ndk.await { !earlier.exists() }
        // The current span's directory remains.
        assertTrue(File(hub, WatchableSpansCacheDirectory.currentSpanId).isDirectory)
    }
}
