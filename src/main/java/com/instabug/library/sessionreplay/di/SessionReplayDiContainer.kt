/*
 * Creates one SessionReplayDelegate lazily and hands it out both as the replay entry point and as
 * the session data host.
 */
package com.instabug.library.sessionreplay.di

import com.instabug.library.sessionV3.providers.FeatureSessionDataController
import com.instabug.library.sessionV3.providers.FeatureSessionDataControllerHost
import com.instabug.library.sessionreplay.SessionDispatcher
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigurations

/** Session replay's parts, as the public APIs and the session data reach them. */
class SessionReplayDelegate : FeatureSessionDataControllerHost {
    private val configurations = SessionReplayConfigurations()

    /**
     * Reads the stored link afresh on every get.
     */
    val sessionDispatcher = SessionDispatcher { configurations.sessionLink }

    /**
     * An empty controller with no members.
     */
    override val sessionDataController: FeatureSessionDataController = object : FeatureSessionDataController {}

    /** Runs [block] on the configurations, one call at a time. */
    @Synchronized
    fun withConfigurations(block: (SessionReplayConfigurations) -> Unit) = block(configurations)
}

object SessionReplayDiContainer {
    /**
     * Created on first access; lazy's default locking makes every thread see the same instance.
     */
    val sessionReplayDelegate by lazy { SessionReplayDelegate() }

    /**
     * Returns the same instance as sessionReplayDelegate.
     */
    fun getSessionDataControllerHost(): FeatureSessionDataControllerHost = sessionReplayDelegate
}
