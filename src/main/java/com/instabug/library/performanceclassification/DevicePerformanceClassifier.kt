/*
 * Implementations supply both steps; the features response arrives as a raw JSONObject.
 */
package com.instabug.library.performanceclassification

import org.json.JSONObject

/** Classifies the device's performance on start and again when the features response arrives. */
interface DevicePerformanceClassifier {
    fun classify()

    fun onFeaturesReceived(featuresResponse: JSONObject)
}
