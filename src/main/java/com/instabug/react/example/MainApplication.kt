/*
 * Example app entry point that starts the SDK once per process, when the Application is created,
 * using the example's token.
 */
package com.instabug.react.example

import android.app.Application
import com.instabug.library.Instabug

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate, so the Application is set up before the SDK is built with it.
        Instabug.Builder(this, APP_TOKEN).build()
    }

    companion object {
        /** The example app's token, as the SDK's dashboard issues it. */
        const val APP_TOKEN = "0fcc87b8bf731164828cc411eccc802a"
    }
}
