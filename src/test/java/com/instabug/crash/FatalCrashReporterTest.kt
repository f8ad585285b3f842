/*
 * Robolectric tests for the fatal crash path. They cover building crash details from a thread and
 * a throwable, the pre-crash steps, preparing and updating report state, attachments, session
 * linking, and the uncaught-exception handler installed at SDK start. The tests share global SDK
 * singletons (settings, the session locator, the attachment map, the report listener), so each
 * test resets or clears what it changes.
 */
package com.instabug.crash

import com.instabug.library.model.v3Session.IBGInMemorySession
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.sessionV3.di.SessionServiceLocator
import android.app.Application
import android.content.Context
import android.net.Uri
import com.instabug.commons.diagnostics.di.DiagnosticsLocator
import com.instabug.commons.session.SessionLinker
import com.instabug.crash.cache.CrashMessageCache
import com.instabug.crash.di.CrashRecorder
import com.instabug.crash.models.Crash
import com.instabug.crash.screenrecording.AutoScreenRecordingHelper
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.AutoScreenRecordingEventBus
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.internal.video.ScreenRecordingServiceAction.CustomeActions
import com.instabug.library.model.Report
import com.instabug.library.settings.SettingsManager
import io.reactivex.functions.Consumer
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FatalCrashReporterTest {
    /**
     * The !! makes every test fail at once if the SDK holds no application context.
     */
    private val context: Context get() = Instabug.getApplicationContext()!!
    private val settings get() = SettingsManager.getInstance()

    @Test
    fun buildsDetailsOrReportsFailure() {
        val thread = Thread({}, "worker-7")
        val details = FatalCrashReporter.buildFatalCrash(thread, IllegalStateException("boom"))!!.crashDetails
        assertEquals("worker-7", details.getJSONObject("thread").getString("name"))
        val error = details.getJSONObject("error")
        assertEquals("java.lang.IllegalStateException", error.getString("name"))
        assertEquals("boom", error.getString("message"))
        // The stack trace is rendered as text with one tab-indented "at" line per frame.
        assertTrue(error.getString("stackTrace").contains("\tat "))

        // An exception whose message getter throws, so reading the message while building details
        // fails.
        val broken = object : RuntimeException() {
            override val message: String get() = throw IllegalArgumentException("unreadable")
        }
        // The failure yields null instead of propagating, and the non-fatal's text is the fixed
        // prefix plus the inner exception's message.
        assertNull(FatalCrashReporter.buildFatalCrash(thread, broken))
        assertEquals("Error while parsing fatal crash details: unreadable", IBGDiagnostics.getReportedNonFatals().last().second)
    }

    @Test
    fun preFatalCrashStepsStopRecordingOnlyWhenBothFlagsAreOn() {
        val posted = mutableListOf<CustomeActions>()
        val d = AutoScreenRecordingEventBus.getInstance().subscribe(Consumer { posted.add(it) })
        // Cleared first, so the assertion after the loop proves that onPreFatalCrash set the flag.
        settings.setCrashedSession(false)
        // Of the three (helper enabled, setting enabled) pairs, only the last has both on, so
        // exactly one STOP_DELETE must be posted.
        for ((helper, setting) in listOf(true to false, false to true, true to true)) {
            AutoScreenRecordingHelper.getInstance().isEnabled = helper
            settings.isAutoScreenRecordingEnabled = setting
            FatalCrashReporter.onPreFatalCrash()
        }
        // Disposed before asserting, so no later post reaches the list.
        d.dispose()
        assertEquals(listOf(CustomeActions.STOP_DELETE), posted)
        assertTrue(settings.isCrashedSession())
        val last = DiagnosticsLocator.reporter.reportedEvents.last()
        assertEquals("crash" to "captured", last.incidentType.diagnosticsName to last.action)
        val prefs = context.getSharedPreferences(CrashRecorder.PREFS, Context.MODE_PRIVATE)
        // The crash recorder's last-crash entry holds the type name "Crash".
        assertEquals("Crash", prefs.getString(CrashRecorder.LAST_CRASH, null))
    }

    @Test
    fun stateTakesLatestSessionAndListenerChanges() {
        val session = IBGInMemorySession.create(SessionEvent.Start()).also { SessionServiceLocator.runningSession = it }
        // The listener is set on the global settings; updateFatalCrashState is expected to run it
        // on the state.
        settings.onReportCreatedListener = Report.OnReportCreatedListener { it.userData = "vip" }
        val state = FatalCrashReporter.prepareFatalCrashState(context)!!
        assertEquals(session.id, state.sessionId)
        FatalCrashReporter.updateFatalCrashState(state)
        assertEquals("vip", state.userData)

        val nonFatals = IBGDiagnostics.getReportedNonFatals().size
        // error() throws IllegalStateException. The update must absorb it, keep the session id,
        // leave userData null and report no new non-fatal.
        settings.onReportCreatedListener = Report.OnReportCreatedListener { error("listener failed") }
        val other = FatalCrashReporter.prepareFatalCrashState(context)!!
        FatalCrashReporter.updateFatalCrashState(other)
        assertNull(other.userData)
        assertEquals(session.id, other.sessionId)
        assertEquals(nonFatals, IBGDiagnostics.getReportedNonFatals().size)
        // Cleared so that later tests don't run this listener.
        settings.onReportCreatedListener = null
    }

    @Test
    fun attachesExtraFilesAndLinksCrash() {
        val source = File(context.cacheDir, "notes.txt").apply { writeText("extra") }
        // An attachment whose file is never created; it must be skipped, leaving a single
        // attachment.
        InstabugCore.getExtraAttachmentFiles()!![Uri.fromFile(File(context.cacheDir, "deleted.txt"))] = "deleted.txt"
        InstabugCore.getExtraAttachmentFiles()!![Uri.fromFile(source)] = "notes.txt"
        val session = IBGInMemorySession.create(SessionEvent.Start()).also { SessionServiceLocator.runningSession = it }
        val crash = Crash(state = FatalCrashReporter.prepareFatalCrashState(context))
        FatalCrashReporter.handleFatalCrashAttachments(crash, context)
        // The attachment map is global, so it is emptied before asserting.
        InstabugCore.getExtraAttachmentFiles()!!.clear()
        // The one remaining attachment's file reads back the source file's text.
        assertEquals("extra", File(crash.attachments.single().path!!).readText())

        // Links the crash id to the running session in the SessionLinker preferences, as JSON with
        // a session_id field.
        FatalCrashReporter.onPostFatalCrash(crash)
        val link = context.getSharedPreferences(SessionLinker.PREFS, Context.MODE_PRIVATE).getString(crash.id, null)
        assertEquals(session.id, JSONObject(link!!).getString("session_id"))
    }

    @Test
    fun sdkStartHandlesADyingThreadThenHandsItOn() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Pair<Thread, Throwable>>()
        Thread.setDefaultUncaughtExceptionHandler { thread, error -> handedOn.add(thread to error) }
        // Built twice, so the test shows that a second start doesn't chain the handler again: the
        // recorder must see the crash exactly once.
        repeat(2) { Instabug.Builder(context as Application, "token").build() }
        settings.setCrashedSession(false)
        val error = IllegalStateException("worker died")
        // join waits until the thread has died and the handlers have run.
        val thread = Thread { throw error }.apply { start(); join() }
        // Restored before any assertion can fail, so other tests keep the original handler.
        Thread.setDefaultUncaughtExceptionHandler(original)

        assertEquals(listOf(thread to error), handedOn)
        assertTrue(settings.isCrashedSession())
        val db = DatabaseManager.getInstance().openDatabase()
        // Reads every crash_id; single() then requires exactly one stored crash.
        val ids = db.query("crashes_table", arrayOf("crash_id"), null, null, null, null, null)!!
            .use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) } }
        val message = JSONObject(CrashMessageCache().buildCrashMessage(ids.single(), db))
        assertEquals("worker died", message.getJSONObject("error").getString("message"))
    }
}
