/*
 * Pairs an incident type with an action name; as a data class, two events with the same type and
 * action are equal.
 */
package com.instabug.commons.diagnostics.event

/** A step ("captured", "synced", …) in the life of an incident, for the SDK's calibration diagnostics. */
data class CalibrationDiagnosticEvent(val incidentType: IncidentType, val action: String) {

    interface IncidentType {
        /** The name this incident type reports under. */
        val diagnosticsName: String

        /** Whether events of this type are reported now. */
        val reportingPredicate: () -> Boolean
    }
}
