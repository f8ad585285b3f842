/*
 * Stores, for each crash id, a JSON record of the crash's session id, its incident type and its
 * validation status in one shared-preferences file.
 */
package com.instabug.commons.session

import com.instabug.crash.models.Crash
import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import org.json.JSONObject

/** Links incidents to the session they happened in; the links outlive the process for the session's sync. */
class SessionLinker {
    fun link(crash: Crash, validationStatus: Int) {
        // Before the SDK has an application context, nothing is stored.
        val context = Instabug.getApplicationContext() ?: return
        // commit writes synchronously, so the record is on disk when link returns; linking the
        // same crash id again replaces its earlier record.
        CoreServiceLocator.getInstabugSharedPreferences(context, PREFS)?.edit()?.putString(
            crash.id,
            JSONObject().put("session_id", crash.state?.sessionId).put("incident_type", "crash")
                .put("validation_status", validationStatus).toString()
        )?.commit()
    }

    companion object {
        const val PREFS = "instabug_session_incidents"
    }
}
