/*
 * Identifies NDK crash incidents to calibration diagnostics under the name "ndk", with a reporting
 * predicate read once per instance from the feature-enabled check.
 */
package com.instabug.ndkcrash.diagnostics;

import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent;

import kotlin.jvm.functions.Function0;

public final class NDKCrashIncidentType implements CalibrationDiagnosticEvent.IncidentType {

    @Override
    public String getDiagnosticsName() {
        return "ndk";
    }

    public final Function0<Boolean> reportingPredicate = FeatureEnabledCheckKt.getFeatureEnabledCheck();

    @Override
    public Function0<Boolean> getReportingPredicate() {
        return reportingPredicate;
    }
}
