package com.instabug.library.model

import android.content.Context
import com.instabug.library.core.InstabugCore
import com.instabug.library.settings.SettingsManager
import java.io.Serializable

/** The app's state when a report is made, kept with the report. */
class State : Serializable {
    var sessionId: String? = null
    var appToken: String? = null
    var appPackageName: String? = null
    var reportedAt: Long = 0
    var userData: String? = null
    var userAttributes: String? = null

    /** The SDK's own logs of the report's span, oldest first. */
    var instabugLog: String? = null

    fun updateSessionIdFromLatestSession() {
        sessionId = InstabugCore.getRunningV3Session()?.id
    }

    companion object {
        @JvmStatic
        fun getState(context: Context): State = State().apply {
            appToken = SettingsManager.getInstance().appToken
            appPackageName = context.packageName
            reportedAt = System.currentTimeMillis()
        }
    }
}
