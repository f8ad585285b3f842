package com.instabug.library.sessionreplay

import com.instabug.library.OnSessionReplayLinkReady
import com.instabug.library.apichecker.APIChecker
import com.instabug.library.sessionreplay.di.SessionReplayDiContainer
import com.instabug.library.util.extenstions.logMessage

/**
 * Public Session Replay entry points; each one runs its work through APIChecker under the API name
 * passed to it.
 */
object SessionReplay {

    @JvmStatic
    fun getSessionReplayLink(callback: OnSessionReplayLinkReady) {
        try {
            APIChecker.checkAndRunOrThrow("SessionReplay.getSessionReplayLink") {
                // A failed lookup is answered with a null link, once.
                runCatching { SessionReplayDiContainer.sessionReplayDelegate.sessionDispatcher.get() }
                    .onFailure { callback.onSessionReplayLinkReady(null) }
                    .onSuccess { callback.onSessionReplayLinkReady(it) }
            }
        } catch (e: Throwable) {
            // A throwable from the API check ends here, so a failed call still ends with a null
            // link.
            callback.onSessionReplayLinkReady(null)
        }
    }

    /**
     * This API enables and disables Session Replay feature.
     *
     * @param enabled param to enable/disable Session Replay.
     */
    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        APIChecker.checkAndRunInExecutor("SessionReplay.setEnabled") {
            // Availability is read from the same configurations object that receives the change,
            // so the check and the write use one view.
            SessionReplayDiContainer.sessionReplayDelegate.withConfigurations { config ->
                changeStateWithCheck(
                    isAvailable = config.isSessionReplayAvailable,
                    shouldEnabled = enabled,
                    actionOnAvailable = {
                        config.setSessionReplayEnabled(enabled)
                    }
                )
            }
        }
    }

    /**
     * Disable IBG logs from being recorded or resume IBG logs recording for Session Replay,
     * depending on the passed value.
     *
     * Pass false to disable the IBG logs recording
     * Pass true to resume the IBG logs recording.
     *
     * @param enable to toggle IBG logs recording.
     */
    @JvmStatic
    fun setIBGLogsEnabled(enable: Boolean) {
        // Same flow as setEnabled, but the log messages are prefixed with "IBG logs".
        APIChecker.checkAndRunInExecutor("SessionReplay.setIBGLogsEnabled") {
            SessionReplayDiContainer.sessionReplayDelegate.withConfigurations { config ->
                changeStateWithCheck(
                    isAvailable = config.isIBGLogsAvailable,
                    shouldEnabled = enable,
                    logPrefix = "IBG logs",
                    actionOnAvailable = {
                        config.setIBGLogsEnabled(enable)
                    }
                )
            }
        }
    }

    /**
     * Disable network logs from being recorded or resume network logs recording for
     * Session Replay depending on the value passed
     *
     * Pass false to disable the network logs recording
     * Pass true to resume the network logs recording.
     *
     * @param enable to toggle the network logs recording.
     */
    @JvmStatic
    fun setNetworkLogsEnabled(enable: Boolean) {
        APIChecker.checkAndRunInExecutor("SessionReplay.setNetworkLogsEnabled") {
            SessionReplayDiContainer.sessionReplayDelegate.withConfigurations { config ->
                changeStateWithCheck(
                    isAvailable = config.isNetworkLogsAvailable,
                    shouldEnabled = enable,
                    logPrefix = "Network logs",
                    actionOnAvailable = {
                        config.setNetworkLogsEnabled(enable)
                    }
                )
            }
        }
    }

    /**
     * Disable user steps from being recorded or resume user steps recording for Session Replay
     * depending on the value passed.
     *
     * Pass false to disable the user steps recording
     * Pass true to resume the user steps recording.
     *
     * @param enable to toggle user steps recording
     */
    @JvmStatic
    fun setUserStepsEnabled(enable: Boolean) {
        APIChecker.checkAndRunInExecutor("SessionReplay.setUserStepsEnabled") {
            SessionReplayDiContainer.sessionReplayDelegate.withConfigurations { config ->
                changeStateWithCheck(
                    isAvailable = config.isUserStepsAvailable,
                    shouldEnabled = enable,
                    logPrefix = "User steps",
                    actionOnAvailable = {
                        config.setUserStepsEnabled(enable)
                    }
                )
            }
        }
    }

    // Runs the action unless enabling something that isn't available, then logs the outcome.
    private fun changeStateWithCheck(
        isAvailable: Boolean,
        shouldEnabled: Boolean,
        logPrefix: String? = null,
        actionOnAvailable: () -> Unit) {
        // Only enabling is refused when the feature is unavailable. Disabling runs the action
        // regardless, so a feature can be turned off even when it is unavailable.
        if (!isAvailable && shouldEnabled) {
            logPrefix?.let {
                ("%s for ".format(it) +
                        "Session Replay could not be enabled as it's currently disabled for " +
                        "your Instabug company account. Please contact customer support " +
                        "for further assistance.")
                    .logMessage()
            } ?: ("Session Replay could not be enabled as it's currently disabled for " +
                    "your Instabug company account. Please contact customer support " +
                    "for further assistance.").logMessage()
            // Skips both the action and the success log, leaving the stored state unchanged.
            return
        }

        actionOnAvailable.invoke()

        // The log reports the requested value; it does not read the configuration back after the
        // action.
        if (!shouldEnabled) {
            logPrefix?.let {
                "%s disabled for Session Replay".format(it).logMessage()
            } ?: "Session Replay disabled".logMessage()
        } else {
            logPrefix?.let {
                "%s enabled for Session Replay".format(it).logMessage()
            } ?: "Session Replay enabled".logMessage()
        }
    }
}
