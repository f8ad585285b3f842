/*
 * Marker interfaces that tie features to session data; a host exposes its controller, or null when
 * it has none.
 */
package com.instabug.library.sessionV3.providers

/** Gives a feature's data to the sessions it belongs to. */
interface FeatureSessionDataController

/** A feature that has a session data controller. */
interface FeatureSessionDataControllerHost {
    val sessionDataController: FeatureSessionDataController?
}

/** A feature whose session data is read only when a session is sent. */
interface FeatureSessionLazyDataProvider
