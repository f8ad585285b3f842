/*
 * Copies report data into a captured state.
 */
package com.instabug.library.util

import com.instabug.library.model.Report
import com.instabug.library.model.State

/**
 * Stateless; update changes the given state in place.
 */
object ReportHelper {
    /** Merges the report's user data into the state; a report without it leaves the state's. */
    @JvmStatic
    fun update(state: State, report: Report) {
        report.userData?.let { state.userData = it }
    }
}
