/*
 * Reads session replay availability from shared preferences and writes the developer's choices
 * beside it under prefixed keys. Each key comes from a SessionReplayDefaults pair that holds the
 * key and its default.
 */
package com.instabug.library.sessionreplay.configurations

import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.sessionreplay.SessionReplayDefaults

/**
 * Session replay's settings. Availability (from the features response) is stored under
 * [SessionReplayDefaults]' keys, what the app's developer enables under the same keys prefixed
 * with [USER_PREFIX].
 */
class SessionReplayConfigurations {
    private val defaults = SessionReplayDefaults.INSTANCE

    /**
     * Looked up on every access. Without an application context it is null, so reads give the
     * defaults and writes are dropped.
     */
    private val prefs
        get() = Instabug.getApplicationContext()?.let { CoreServiceLocator.getInstabugSharedPreferences(it, PREFS_NAME) }

    /**
     * Each pair must hold a String key and a Boolean default, or the casts throw.
     */
    private fun isAvailable(entry: Pair<*, *>): Boolean =
        prefs?.getBoolean(entry.first as String, entry.second as Boolean) ?: entry.second as Boolean

    private fun setEnabled(entry: Pair<*, *>, enabled: Boolean) {
        // For a key k this writes user_k, so the Available getters, which read k, don't change;
        // apply writes asynchronously.
        prefs?.edit()?.putBoolean(USER_PREFIX + entry.first, enabled)?.apply()
    }

    val isSessionReplayAvailable get() = isAvailable(defaults.enabled)
    val isIBGLogsAvailable get() = isAvailable(defaults.instabugLog)
    val isNetworkLogsAvailable get() = isAvailable(defaults.network)
    val isUserStepsAvailable get() = isAvailable(defaults.userSteps)

    fun setSessionReplayEnabled(enabled: Boolean) = setEnabled(defaults.enabled, enabled)
    fun setIBGLogsEnabled(enabled: Boolean) = setEnabled(defaults.instabugLog, enabled)
    fun setNetworkLogsEnabled(enabled: Boolean) = setEnabled(defaults.network, enabled)
    fun setUserStepsEnabled(enabled: Boolean) = setEnabled(defaults.userSteps, enabled)

    /** The running session's replay link, as last stored. */
    val sessionLink: String?
        get() = defaults.sessionLink.let { prefs?.getString(it.first as String, it.second as String) }

    companion object {
        /**
         * The preferences file that holds both the availability keys and the developer keys.
         */
        const val PREFS_NAME = "instabug_session_replay"
        const val USER_PREFIX = "user_"
    }
}
