package com.instabug.crash

import android.content.Context
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.diagnostics.di.DiagnosticsLocator
import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent
import com.instabug.commons.threading.CrashDetailsParser
import com.instabug.crash.di.CrashesServiceLocator
import com.instabug.crash.diagnostics.CrashIncidentType
import com.instabug.crash.models.Crash
import com.instabug.crash.screenrecording.AutoScreenRecordingHelper
import com.instabug.crash.utils.CrashStateUtils
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.AutoScreenRecordingEventBus
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.storage.AttachmentsUtility
import com.instabug.library.internal.video.ScreenRecordingServiceAction
import com.instabug.library.model.Report
import com.instabug.library.model.State
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.ReportHelper

/**
 * Every public step catches Throwable and reports it as a non-fatal, so one failing step does not
 * stop the rest of fatal crash handling.
 */
object FatalCrashReporter {

    /**
     * Maps the thrown exception and its originating thread into crash details,
     * or returns null if parsing fails.
     */
    fun buildFatalCrash(thread: Thread, exception: Throwable): CrashDetailsParser? {
        return try {
            CrashDetailsParser(
                CrashDetailsParser.ThreadParsingStrategy.Crashed(thread),
                CrashDetailsParser.ErrorParsingStrategy.Crashed(exception),
                thread
            )
        } catch (e: Throwable) {
            // A parsing failure yields null and is reported as a non-fatal instead of propagating.
            reportInternalError(e, "Error while parsing fatal crash details")
            null
        }
    }

    /**
     * Builds the bare Instabug Report, then fetches any info the user modified by calling the appropriate listener
     */
    private fun createReport(): Report {
        return try {
            val report = Report()
            // populate user data
            val listener = SettingsManager.getInstance().onReportCreatedListener
            // The listener may change the report in place before it is merged into the crash
            // state.
            listener?.onReportCreated(report)
            report
        } catch (e: Throwable) {
            // A throwing listener is not reported; an empty Report is returned so the state update
            // still goes ahead, without the user's data.
            return Report()
        }
    }

    /**
     * Runs the steps before the fatal crash report: reports the capture diagnostic,
     * marks the session as crashed and stops auto screen recording when it is enabled.
     */
    fun onPreFatalCrash() {
        try {
            DiagnosticsLocator.reporter.report(
                CalibrationDiagnosticEvent(
                    CrashIncidentType(),
                    "captured"
                )
            )

            CrashesServiceLocator.getCrashRecorder().record("Crash")

            // Mark the session as crashed
            SettingsManager.getInstance().setCrashedSession(true)

            // Recording is stopped only when both the helper and the settings flag have it
            // enabled.
            if (AutoScreenRecordingHelper.getInstance().isEnabled && SettingsManager.getInstance().isAutoScreenRecordingEnabled) {
                stopAutoScreenRecording()
            }
        } catch (e: Throwable) {
            reportInternalError(e, "Error while performing pre fatal crash report activities")
        }
    }

    private fun stopAutoScreenRecording() {
        AutoScreenRecordingEventBus.getInstance().post(ScreenRecordingServiceAction.CustomeActions.STOP_DELETE)
    }

    /**
     * Returns the Instabug State for the fatal crash report, or null on failure.
     */
    fun prepareFatalCrashState(context: Context): State? {
        return try {
            val state = State.getState(context)
            // The session id is refreshed before CrashStateUtils prepares the state, so the
            // prepared state carries the latest session.
            state.updateSessionIdFromLatestSession()
            CrashStateUtils.prepareState(state)
        } catch (e: Throwable) {
            reportInternalError(e, "Error while preparing fatal crash report state")
            null
        }
    }

    /**
     * Update the fatal crash state with the user modifications.
     */
    fun updateFatalCrashState(state: State?) {
        try {
            // A null state, as returned when preparation failed, leaves nothing to update.
            if (state == null)
                return

            ReportHelper.update(state, createReport())
        } catch (e: Throwable) {
            reportInternalError(
                e,
                "Error while modifying fatal crash report state with user input"
            )
        }
    }

    /**
     * Copies the extra file attachments into new attachment URIs and adds them to the crash.
     *
     * @param crash The crash object to attach files to
     * @param context Required for creating new file attachment URIs
     */
    fun handleFatalCrashAttachments(crash: Crash, context: Context) {
        // Attachments whose new URI comes back null are skipped; a throw stops the remaining ones
        // from being added.
        try {
            // Retrieve the new attachments passed with addFileAttachment APIs
            InstabugCore.getExtraAttachmentFiles()?.forEach { (uri, fileName) ->
                AttachmentsUtility.getNewFileAttachmentUri(context, uri, fileName)?.let { crash.addAttachment(it) }
            }
        } catch (e: Throwable) {
            reportInternalError(e, "Error while handling fatal crash report attachments")
        }
    }

    /**
     * Any post-handling after successfully finishing the fatal crash process.
     */
    fun onPostFatalCrash(crash: Crash) {
        try {
            CommonsLocator.getSessionLinker().link(crash, 1)
        } catch (e: Throwable) {
            reportInternalError(e, "Error while performing post fatal crash report activities")
        }
    }

    private fun reportInternalError(e: Throwable, message: String) {
        // When the exception has no message, the reported text ends in "null".
        IBGDiagnostics.reportNonFatal(e, "$message: ${e.message}")
    }
}
