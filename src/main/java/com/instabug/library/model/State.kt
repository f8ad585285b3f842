/*
 * Collects what a report sends about the app and device. getState starts from getNonChangingState,
 * which reads device, OS, locale, token, package, version and a stored uuid, then adds the current
 * span id and the time. getStateItems and logsItems turn fields into key and value items. In
 * getStateItems only the email item can be null, when user identification is off, so it is the
 * only one listOfNotNull drops.
 */
package com.instabug.library.model

import android.content.Context
import android.os.Build
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.settings.SettingsManager
import java.io.Serializable
import java.util.Locale
import java.util.UUID

/** The app and device state sent with a report. */
class State : Serializable {
    var sessionId: String? = null
    var uuid: String? = null
    var appToken: String? = null
    var appPackageName: String? = null
    var device: String? = null
    var os: String? = null
    var appVersion: String? = null
    var locale: String? = null
    var userEmail: String? = null
    var reportedAt: Long = 0
    var userData: String? = null
    var userAttributes: String? = null
    var consoleLog: String? = null

    /** The SDK's own logs of the report's span, oldest first. */
    var instabugLog: String? = null

    /** A key and value sent with a report. */
    class StateItem(val key: String, val value: Any?) : Serializable

    /** The state's fields; the user's email only with user identification on. */
    fun getStateItems(userIdentificationEnabled: Boolean): List<StateItem> = listOfNotNull(
        StateItem("device", device), StateItem("os", os), StateItem("app_version", appVersion),
        StateItem("locale", locale), StateItem("reported_at", reportedAt), StateItem("session_id", sessionId),
        StateItem("email", userEmail).takeIf { userIdentificationEnabled }
    )

    /**
     * Both log items are always listed, even when their value is null.
     */
    val logsItems: List<StateItem>
        get() = listOf(StateItem("console_log", consoleLog), StateItem("instabug_log", instabugLog))

    fun updateSessionIdFromLatestSession() {
        // Null when no session is running.
        sessionId = InstabugCore.getRunningV3Session()?.id
    }

    companion object {
        /** What doesn't change during a launch: device, OS, app version, locale, token and user uuid. */
        @JvmStatic
        fun getNonChangingState(context: Context?): State = State().apply {
            device = Build.MANUFACTURER + " " + Build.MODEL
            os = "OS Level " + Build.VERSION.SDK_INT
            locale = Locale.getDefault().toString()
            appToken = SettingsManager.getInstance().appToken
            // Without a context, the package, version and uuid stay null.
            context ?: return@apply
            appPackageName = context.packageName
            // A missing package info or a lookup failure leaves appVersion null.
            appVersion = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
            val prefs = CoreServiceLocator.getInstabugSharedPreferences(context, "instabug")
            // The uuid is made once and saved under ib_uuid, so later calls and launches return
            // the same one. Without preferences a new one is made on every call.
            uuid = prefs?.getString("ib_uuid", null) ?: UUID.randomUUID().toString().also { prefs?.edit()?.putString("ib_uuid", it)?.apply() }
        }

        /** The whole state now, in this launch's session. */
        @JvmStatic
        fun getState(context: Context): State = getNonChangingState(context).apply {
            sessionId = WatchableSpansCacheDirectory.currentSpanId
            // reportedAt is the wall-clock time of this call, in epoch milliseconds.
            reportedAt = System.currentTimeMillis()
        }
    }
}
