/*
 * Holds one process-wide event reporter and an NDK incident type getter that stays null until
 * something outside sets it.
 */
package com.instabug.commons.diagnostics.di

import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent

/** Hands the calibration diagnostics' reporter and incident types to the crash modules. */
object DiagnosticsLocator {

    /** Keeps the events whose incident type reports now, for the diagnostics sync. */
    class Reporter {
        /**
         * Copy-on-write, so reports from any thread can add while another thread reads a copy.
         */
        private val events = java.util.concurrent.CopyOnWriteArrayList<CalibrationDiagnosticEvent>()

        val reportedEvents: List<CalibrationDiagnosticEvent>
            get() = events.toList()

        fun report(event: CalibrationDiagnosticEvent) {
            // The predicate is checked when the event arrives, so an event of a type that isn't
            // reporting then is dropped for good.
            if (event.incidentType.reportingPredicate()) events.add(event)
        }
    }

    @JvmStatic
    val reporter = Reporter()

    @JvmStatic
    var ndkIncidentTypeGetter: (() -> CalibrationDiagnosticEvent.IncidentType)? = null
}
