/*
 * Single place where modules get core services: preferences and a typed preference delegate, the
 * data hub's executor, stores and controller, and the screenshot, repro-step and touched-view
 * hooks. The hub objects are built lazily on first use. The stores and the hub controller share
 * one executor, and the hub watcher's cleanse goes through the controller.
 */
package com.instabug.library.internal.servicelocator

import android.content.Context
import android.content.SharedPreferences
import com.instabug.library.Instabug
import com.instabug.library.datahub.DataHubController
import com.instabug.library.datahub.DataStore
import com.instabug.library.datahub.HubController
import com.instabug.library.datahub.HubDataStore
import com.instabug.library.datahub.IBGLogsStore
import com.instabug.library.internal.filestore.SpansDirectoryFactory
import com.instabug.library.util.threading.OrderedExecutorService

/** Hands the SDK's core services to its modules. */
object CoreServiceLocator {
    /**
     * MODE_PRIVATE keeps the preferences file readable only by this app.
     */
    @JvmStatic
    fun getInstabugSharedPreferences(context: Context, name: String): SharedPreferences? =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The SDK's "instabug" preferences; null before the SDK has a context. */
    @JvmStatic
    fun corePreferences(): SharedPreferences? =
        com.instabug.library.Instabug.getApplicationContext()?.let { getInstabugSharedPreferences(it, "instabug") }

    /** An Int, Float or Set<Int> stored in [corePreferences] under [key]; [defaultValue] while it is missing. */
    @Suppress("UNCHECKED_CAST")
    fun <T> corePref(key: String, defaultValue: T): kotlin.properties.ReadWriteProperty<Any?, T> =
        object : kotlin.properties.ReadWriteProperty<Any?, T> {
            override fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): T {
                // A missing key or a missing context both give defaultValue.
                val prefs = corePreferences()?.takeIf { it.contains(key) } ?: return defaultValue
                // The stored type follows defaultValue's runtime type: an Int or Float is read
                // directly. Anything else is taken as a set of ints kept as strings, so a set of 3
                // and 7 is stored as "3" and "7" and read back through toInt.
                return when (defaultValue) {
                    is Int -> prefs.getInt(key, defaultValue)
                    is Float -> prefs.getFloat(key, defaultValue)
                    else -> prefs.getStringSet(key, null).orEmpty().mapTo(HashSet()) { it.toInt() }
                } as T
            }

            override fun setValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>, value: T) {
                // Without a context there is nowhere to write, and the value is dropped.
                val editor = corePreferences()?.edit() ?: return
                when (value) {
                    is Int -> editor.putInt(key, value)
                    is Float -> editor.putFloat(key, value)
                    else -> editor.putStringSet(key, (value as Set<*>).mapTo(HashSet()) { it.toString() })
                }
                // apply changes the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply()
            }
        }

    /** The most characters a user attribute's key or value may have. */
    @JvmStatic
    fun getUserAttributesCharactersLimit(): Int = 90

    /**
     * One ordered executor, given both to the stores and to the hub controller.
     */
    private val hubExecutor by lazy { OrderedExecutorService() }
    private val hubStores: List<DataStore> by lazy { listOf(IBGLogsStore(hubExecutor)) }

    /** The data hub's stores. */
    @JvmStatic
    fun getDataStores(): List<DataStore> = hubStores

    /** The data hub over [getDataStores]' stores, in the app's files directory. */
    @JvmStatic
    val hubController: DataHubController by lazy {
        // Only stores that implement HubDataStore reach the controller. The files directory is
        // looked up on each call, so before a context exists the factory gives no hub directory.
        HubController(hubExecutor, SpansDirectoryFactory { Instabug.getApplicationContext()?.filesDir },
            hubStores.filterIsInstance<HubDataStore>())
    }

    @JvmStatic
    fun getScreenshotCapture(): com.instabug.library.screenshot.ScreenshotCaptor =
        com.instabug.library.screenshot.instacapture.DefaultScreenshotCaptor

    @JvmStatic
    fun getReproStepsProxy() = com.instabug.library.visualusersteps.ReproStepsProxy

    /** Set by a module that labels touched views its own way; null when there is none. */
    @Volatile
    var touchedViewExtractor: com.instabug.library.visualusersteps.TouchedViewExtractorExtension? = null

    @JvmStatic
    fun getTouchedViewExtractorExtension() = touchedViewExtractor

    private val reproScreenshotsCacheDir = com.instabug.library.WatchableSpansCacheDirectory("repro-screenshots")
    /** The data hub's watchers: once all consent, the data hub is cleansed. */
    private val hubDataWatcher = object : com.instabug.library.WatchableSpansCacheDirectory("hub") {
        // Cleansing goes through hubController, so the first cleanse also creates the controller.
        override fun cleanse() = hubController.cleanse()
    }

    @JvmStatic
    fun getReproScreenshotsCacheDir(): com.instabug.library.WatchableSpansCacheDirectory = reproScreenshotsCacheDir

    @JvmStatic
    fun getHubDataWatcher(): com.instabug.library.logscollection.DataWatcher = hubDataWatcher
}
