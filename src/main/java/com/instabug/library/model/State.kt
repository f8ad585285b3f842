package com.instabug.library.model

import android.content.Context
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

    fun updateSessionIdFromLatestSession() {
        sessionId = SettingsManager.getInstance().latestSessionId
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
