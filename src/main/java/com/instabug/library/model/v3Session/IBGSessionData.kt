package com.instabug.library.model.v3Session

import org.json.JSONObject

/**
 * Holds the data a feature stores for a session.
 */
internal class IBGSessionData(
    val featureKey: String,
    val featureData: JSONObject
)
