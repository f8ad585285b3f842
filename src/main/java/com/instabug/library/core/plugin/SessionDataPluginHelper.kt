/*
 * Picks the session data controllers and lazy data providers out of a mixed plugin list by
 * interface type, and always adds the session replay host's controller.
 */
package com.instabug.library.core.plugin

import com.instabug.library.sessionV3.providers.FeatureSessionDataController
import com.instabug.library.sessionV3.providers.FeatureSessionDataControllerHost
import com.instabug.library.sessionV3.providers.FeatureSessionLazyDataProvider
import com.instabug.library.sessionreplay.di.SessionReplayDiContainer

internal object SessionDataPluginHelper : SessionDataPluginsHandler {
    /**
     * This is a getter, so the host is fetched from its container again on every read.
     */
    private val sessionReplayHosts: List<FeatureSessionDataControllerHost>
        get() = listOf(SessionReplayDiContainer.getSessionDataControllerHost())

    /**
     * The plugin hosts' controllers come first and the session replay controller is appended last;
     * entries may be null.
     */
    override fun getSessionDataControllers(plugins: List<*>): List<FeatureSessionDataController?> =
        plugins
            .filterIsInstance<FeatureSessionDataControllerHost>()
            .map {
                it.sessionDataController
            } + sessionReplayHosts.map { it.sessionDataController }

    override fun filterLazyDataProviders(plugins: List<*>): List<FeatureSessionLazyDataProvider> =
        plugins.filterIsInstance<FeatureSessionLazyDataProvider>()
}
