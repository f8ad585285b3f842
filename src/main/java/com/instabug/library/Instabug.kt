/*
 * Starts the SDK. Builder.build saves the application context and token, installs the crash
 * handler, opens an in-memory session, initializes the data hub, starts the termination captor,
 * marks the SDK enabled and starts the plugins. The companion holds the shared context, the core
 * event subscription and the plugin list. getApplicationContext stays null until build runs, and
 * much of the code shown treats that null as an SDK that isn't built.
 */
package com.instabug.library

import android.app.Application
import android.content.Context
import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.FatalCrashHandler
import com.instabug.library.core.eventbus.InstabugStateEventBus
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.model.v3Session.IBGInMemorySession
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.sessionV3.di.SessionServiceLocator
import com.instabug.library.core.plugin.Plugin
import com.instabug.library.performanceclassification.DevicePerformanceClassManager
import com.instabug.library.settings.SettingsManager
import com.instabug.ndkcrash.NDKCrashPlugin
import com.instabug.terminations.TerminationCaptor
import org.json.JSONObject

/**
 * The SDK's entry point: [Builder.build] starts it for an application and an app token.
 */
class Instabug private constructor() {

    class Builder(private val application: Application, private val applicationToken: String) {

        fun build() {
            // Set first, so any code reached from the later steps that asks for the context finds
            // it.
            appContext = application.applicationContext
            SettingsManager.getInstance().appToken = applicationToken
            FatalCrashHandler.install(application.applicationContext)
            SessionServiceLocator.runningSession = IBGInMemorySession.create(SessionEvent.Start())
            // The hub uses this launch's span id, the same id that names the current span
            // directories.
            CoreServiceLocator.hubController.initialize(WatchableSpansCacheDirectory.currentSpanId)
            // Origin 2 registers the termination captor; a repeated build adds the same origin
            // again rather than a second one.
            CommonsLocator.getCaptorsRegistry().start(2) { TerminationCaptor.CaptorFactory.createCaptor() }
            // The state is set before the event is posted, so subscribers that read it see
            // ENABLED.
            InstabugStateProvider.getInstance().state = InstabugState.ENABLED
            InstabugStateEventBus.getInstance().post(InstabugState.ENABLED)
            DevicePerformanceClassManager.classify()
            // A repeated build drops the earlier subscription first, so each event is handled
            // once.
            coreEvents?.dispose()
            coreEvents = IBGCoreEventSubscriber.subscribe { event ->
                if (event is IBGSdkCoreEvent.FeaturesFetched) {
                    // A response that isn't valid JSON is ignored.
                    runCatching { JSONObject(event.response) }.onSuccess(DevicePerformanceClassManager::onFeaturesReceived)
                }
            }
            // The plugin host: a new start replaces the plugins of an earlier one.
            plugins.forEach(Plugin::stop)
            // Each plugin is initialized, started and woken, in that order, before the next one.
            plugins = listOf<Plugin>(NDKCrashPlugin()).onEach { it.init(application); it.start(application); it.wake() }
        }
    }

    companion object {
        @Volatile
        private var appContext: Context? = null

        @Volatile
        private var coreEvents: IBGDisposable? = null

        @Volatile
        internal var plugins: List<Plugin> = emptyList()

        @JvmStatic
        fun getApplicationContext(): Context? = appContext

        @JvmStatic
        fun isEnabled(): Boolean = InstabugStateProvider.getInstance().state == InstabugState.ENABLED
    }
}
