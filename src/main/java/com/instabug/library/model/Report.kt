/*
 * A mutable report whose userData a listener can set in onReportCreated.
 */
package com.instabug.library.model

/** What the user's listener may add to a report as it is created. */
class Report {
    var userData: String? = null

    fun interface OnReportCreatedListener {
        fun onReportCreated(report: Report)
    }
}
