/*
 * Shared helpers for the NDK tests. Ndk wraps the service locator's crash manager and preferences,
 * resets the feature to a fresh-install state, starts the SDK, triggers recovery, waits on the
 * sync executor, and reads or seeds the crash table and old session directories. startApiServer
 * and the lazily built TLS context let the SDK's HTTPS requests reach a local server: keytool
 * generates a self-signed localhost key pair, and the context built from it becomes the JVM's
 * default HTTPS socket factory.
 */
package com.instabug.ndkcrash

import android.app.Application
import android.content.ContentValues
import com.instabug.apiserver.ApiServer
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.snapshot.StateSnapshotCaptor
import com.instabug.commons.snapshot.writeSerializable
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.InstabugState
import com.instabug.library.InstabugStateProvider
import com.instabug.library.core.eventbus.InstabugStateEventBus
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.model.State
import com.instabug.library.networkv2.utils.IBGDomainProvider
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.threading.PoolProvider
import com.instabug.ndkcrash.configurations.NDKCrashPreferences
import com.instabug.ndkcrash.di.NdkServiceLocator
import java.io.File
import java.security.KeyStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue

internal object Ndk {
    /**
     * Cast to the implementation to reach isStarted and the disposables.
     */
    val manager get() = NdkServiceLocator.getCrashManager() as NDKCrashManagerImpl
    val prefs get() = NdkServiceLocator.getConfigurations() as NDKCrashPreferences
    val app get() = Instabug.getApplicationContext()!!

    /** As before a fresh install's SDK start: the feature off (effects undone), no rate limit. */
    fun reset() {
        // Clears every stored NDK preference, including the rate-limit times the sync tests read.
        prefs.preferences.edit().clear().commit()
        NDKCrashPreferences.featureStates.clear()
        SettingsManager.getInstance().crashReportingState = Feature.State.ENABLED
        // DISABLED is set and posted so the manager applies its off state; ENABLED is then
        // restored without an event.
        InstabugStateProvider.getInstance().state = InstabugState.DISABLED
        InstabugStateEventBus.getInstance().post(InstabugState.DISABLED)
        manager.applyFeatureState()
        // as the plugin does on disabling (also when it was stopped)
        manager.isStarted = false
        // disposables are disposed and set to null so the next start subscribes afresh;
        // ibgDisposables is only disposed.
        manager.disposables?.dispose()
        manager.disposables = null
        manager.ibgDisposables?.dispose()
        InstabugStateProvider.getInstance().state = InstabugState.ENABLED
        // Waits for work queued by the disabling above.
        drain()
    }

    /**
     * Builds the SDK with the test application and a literal token.
     */
    fun start() = Instabug.Builder(app as Application, "token").build()

    fun recover() {
        // A new session triggers recovery of older sessions' traces and then a sync; drain waits
        // for both.
        manager.onNewSession()
        drain()
    }

    fun enable() {
        // Made available and applied, so the feature turns on without starting the SDK.
        prefs.setFeatureAvailability(true)
        manager.applyFeatureState()
    }

    /** Waits for the sync executor's earlier tasks (a recovery and its sync). */
    fun drain() {
        val done = CountDownLatch(1)
        PoolProvider.getSyncExecutor().execute { done.countDown() }
        // The 60-second timeout fails the test instead of hanging if the executor never reaches
        // the latch task.
        assertTrue(done.await(60, TimeUnit.SECONDS))
    }

    /**
     * Polls up to 500 times every 20 ms, about 10 seconds, then asserts; once the condition holds,
     * the remaining iterations return without sleeping.
     */
    fun await(condition: () -> Boolean) = repeat(500) { if (!condition()) Thread.sleep(20) }.also { assertTrue(condition()) }

    /**
     * Values of one column ordered by rowid; null values stay null.
     */
    fun column(name: String, table: String = "ndk_crashes_table"): List<String?> =
        DatabaseManager.getInstance().openDatabase().query(table, arrayOf(name), null, null, null, null, "rowid")!!
            .use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) } }

    /**
     * A row with only a session id; other columns keep their defaults.
     */
    fun insertCrash(sessionId: String) = DatabaseManager.getInstance().openDatabase()
        .insert("ndk_crashes_table", null, ContentValues().apply { put("session_id", sessionId) })

    /** An old session's directory: state snapshot and NDK trace (if given). */
    fun oldSession(id: String, trace: String?) = File(CommonsLocator.getCrashesCacheDir().fileDirectory, id).also { dir ->
        File(dir, "ndk").mkdirs()
        // A null trace leaves a session with no stacktrace, for a child JVM to write one later.
        trace?.let { File(dir, "ndk/stacktrace.txt").writeText(it) }
        // The snapshot is the app state with its session id set to the directory name.
        StateSnapshotCaptor.getSnapshotFile(dir).writeSerializable(State.getState(app).apply { sessionId = id })
    }

    /**
     * JSON in the shape the native handler writes: signal, description, a one-frame backtrace in
     * libnative-lib.so, and the duration.
     */
    fun trace(signal: String, description: String, duration: Long) = JSONObject().put("signalName", signal)
        .put("signalDesc", description).put("backtrace", JSONArray(listOf("#00 pc 1234  libnative-lib.so")))
        .put("sessionDuration", duration).toString()
}

/** The API server stand-in on raw/instabug_config's port, with a certificate this JVM trusts. */
internal fun startApiServer() = ApiServer(IBGDomainProvider.getInstabugDomain().substringAfter(':').toInt(), tls)

/**
 * Built once, on first use in this JVM.
 */
private val tls: SSLContext by lazy {
    // Deleted first because keytool refuses a second key pair under the same alias.
    val store = File("target/api-server.p12").apply { delete() }
    val password = "changeit".toCharArray()
    val keytool = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keyalg", "RSA", "-dname", "CN=localhost",
        "-keystore", store.path, "-storepass", "changeit"
    ).redirectErrorStream(true).start()
    // Fails with keytool's combined output if it exits non-zero.
    check(keytool.waitFor() == 0) { keytool.inputStream.bufferedReader().readText() }
    // One store serves both roles: the server's key and trust in its own self-signed certificate.
    val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, password) } }
    SSLContext.getInstance("TLS", "SunJSSE").apply {
        init(
            KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keys, password) }.keyManagers,
            TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(keys) }.trustManagers, null
        )
        // Sets the default for every HttpsURLConnection in this JVM, so the SDK's requests accept
        // the server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory)
    }
}
