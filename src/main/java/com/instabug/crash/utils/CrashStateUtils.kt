/*
 * Reads every key and value from the user attributes table into the state as one JSON object
 * string.
 */
package com.instabug.crash.utils

import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.model.State
import org.json.JSONObject

object CrashStateUtils {
    /** Adds what a crash report carries beyond the plain state: the user attributes, as JSON. */
    @JvmStatic
    fun prepareState(state: State): State = state.apply {
        // A null cursor leaves the attributes as they were, an empty table gives an empty object,
        // and a repeated key keeps its last value.
        DatabaseManager.getInstance().openDatabase()
            .query("user_attributes_table", arrayOf("key", "value"), null, null, null, null, null)?.use { c ->
                userAttributes = JSONObject().apply { while (c.moveToNext()) put(c.getString(0), c.getString(1)) }.toString()
            }
    }
}
