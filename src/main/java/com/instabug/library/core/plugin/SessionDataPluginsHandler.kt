/*
 * Receives the plugins as a list of unknown element type and returns the session data controllers
 * and lazy data providers among them. The controller list may hold nulls.
 */
package com.instabug.library.core.plugin

import com.instabug.library.sessionV3.providers.FeatureSessionDataController
import com.instabug.library.sessionV3.providers.FeatureSessionLazyDataProvider

/** Picks the session data parts out of the SDK's plugins. */
interface SessionDataPluginsHandler {
    fun getSessionDataControllers(plugins: List<*>): List<FeatureSessionDataController?>

    fun filterLazyDataProviders(plugins: List<*>): List<FeatureSessionLazyDataProvider>
}
