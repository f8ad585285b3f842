package com.instabug.library.networkv2.request

import com.instabug.library.model.State
import com.instabug.library.settings.SettingsManager

/** Sends the app token the state was captured with, else the SDK's. */
fun Request.Builder.getTokenFromState(state: State?): Request.Builder = apply {
    (state?.appToken ?: SettingsManager.getInstance().appToken)?.let { addHeader(RequestParameter("IBG-APP-TOKEN", it)) }
}
