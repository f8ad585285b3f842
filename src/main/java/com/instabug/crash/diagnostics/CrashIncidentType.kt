/*
 * Reports under the name crash; the predicate reads the SDK state on every call, so reporting
 * follows enabling and disabling.
 */
package com.instabug.crash.diagnostics

import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent
import com.instabug.library.Instabug

/** Fatal crashes in calibration diagnostics, reported while the SDK is enabled. */
class CrashIncidentType : CalibrationDiagnosticEvent.IncidentType {
    override val diagnosticsName: String = "crash"
    override val reportingPredicate: () -> Boolean = { Instabug.isEnabled() }
}
