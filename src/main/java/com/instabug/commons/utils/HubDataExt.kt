/*
 * Fills a nullable State from the data hub's default stores, passing the store the old span
 * directory whose name matches the state's session id.
 */
package com.instabug.commons.utils

import com.instabug.library.datahub.HubReportModifier
import com.instabug.library.model.State

/** Puts what the data hub kept for the state's session (its span) into the state. */
fun State?.modifyWithHubData() {
    // A null state or a null session id leaves everything untouched.
    val state = this ?: return
    val spanId = state.sessionId ?: return
    HubReportModifier.Builder().buildWithDefaultStores().apply {
        prepare(state) { hub -> hub.oldSpanDirectories.firstOrNull { it.name == spanId } }
        finish()
    }
}
