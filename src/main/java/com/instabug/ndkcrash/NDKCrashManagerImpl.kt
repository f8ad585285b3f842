/*
 * Manages native crash reporting through a JNI library: it switches a native crash handler on or
 * off to match the configured feature state, and on each new session turns crash data left in
 * older session directories into stored crash records. Feature-state changes, SDK enable or
 * disable, debug-mode changes and fetched features all lead to applyFeatureState, which compares
 * against the featureState field so that enable or disable work runs once per transition. Recovery
 * runs on the sync executor. It deletes state files that no database row references, migrates each
 * valid old session directory into a table row plus attachments, trims the table and then starts a
 * crash sync.
 */
package com.instabug.ndkcrash

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.database.Cursor
import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.caching.getOldSpanDir
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.diagnostics.di.DiagnosticsLocator
import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent
import com.instabug.commons.logging.getOrReportError
import com.instabug.commons.models.IncidentMetadata
import com.instabug.commons.snapshot.StateSnapshotCaptor
import com.instabug.commons.snapshot.rename
import com.instabug.commons.snapshot.writeSerializable
import com.instabug.commons.utils.modifyWithHubData
import com.instabug.crash.eventbus.NDKCrashReportingFeatureStateChange
import com.instabug.crash.utils.CrashReportingUtility
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.InstabugState
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.core.eventbus.InstabugStateEventBus
import com.instabug.library.core.eventbus.NDKSessionCrashedEvent
import com.instabug.library.core.eventbus.OnSessionCrashedEventBus
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.eventbus.eventpublisher.IBGCompositeDisposable
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper
import com.instabug.library.logscollection.DataWatcher
import com.instabug.library.model.Attachment
import com.instabug.library.model.State
import com.instabug.library.settings.SettingsManager
import com.instabug.library.settings.eventbus.InstabugDebugModeEventBus
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider
import com.instabug.ndkcrash.configurations.NDKCrashPreferences
import com.instabug.ndkcrash.di.NdkServiceLocator
import com.instabug.ndkcrash.diagnostics.NDKCrashIncidentType
import com.instabug.ndkcrash.migration.IsValidForMigrationReference
import com.instabug.ndkcrash.models.NDKCrashIncident as NDKCrash
import com.instabug.commons.caching.DiskHelper
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import org.json.JSONException
import org.json.JSONObject

/**
 * Directory and watcher collaborators are injected, while configuration, database, migrator and
 * sync are fetched from NdkServiceLocator at each use.
 */
class NDKCrashManagerImpl(
    private val sessionCacheDirectory: SessionCacheDirectory,
    private val spanCacheDirectory: WatchableSpansCacheDirectory,
    private val fileCacheDirectory: FileCacheDirectory,
    private val dataWatcher: DataWatcher
) : NDKCrashManager {

    /**
     * Holds the feature-state, SDK-state and debug-mode subscriptions; it is recreated whenever it
     * is null or already disposed.
     */
    @JvmField var disposables: CompositeDisposable? = null
    /**
     * Holds the core-event subscription, which uses the SDK's own disposable type rather than an
     * RxJava one.
     */
    @JvmField var ibgDisposables: IBGCompositeDisposable? = null
    /**
     * Remembers the latest debug-mode subscription so that a later call to subscribeToDebugMode
     * can dispose it before subscribing again.
     */
    private var debugModeDisposable: Disposable? = null
    /** Set by the plugin while the SDK is enabled, so that capturing starts once. */
    @JvmField var isStarted = false
    /**
     * The state last applied here, not the configured one. It starts as DISABLED, so a first call
     * while the feature is off does not unregister the handler or clear the table.
     */
    private var featureState: Feature.State = Feature.State.DISABLED
    private var initialized = false

    /**
     * Synchronized because several event threads can call it, and the check-then-set on
     * featureState must not interleave.
     */
    @Synchronized
    fun applyFeatureState() {
        // Enabling needs both a configured ENABLED state and API level 21 or above; failing either
        // check takes the disable branch.
        if (NdkServiceLocator.getConfigurations().featureState == Feature.State.ENABLED &&
            NdkServiceLocator.sdkVersion >= Build.VERSION_CODES.LOLLIPOP
        ) {
            // Runs only on a transition, so repeated ENABLED events do not register the handler or
            // start the captor again.
            if (featureState != Feature.State.ENABLED) {
                featureState = Feature.State.ENABLED
                InstabugSDKLogger.d(LOG_TAG, "ndk crash reporting is enabled")

                // Retries the load if the companion's class-level load failed, because every
                // external call below needs the library.
                if (!libraryLoaded) {
                    try {
                        System.loadLibrary("ibg-ndk-crash-lib")
                        libraryLoaded = true
                    } catch (e: Exception) {
                        InstabugSDKLogger.e(LOG_TAG, "Couldn't load native library for NDK $e")
                    } catch (e: UnsatisfiedLinkError) {
                        InstabugSDKLogger.e(LOG_TAG, "Couldn't load native library for NDK $e")
                    }
                }
                if (NdkServiceLocator.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    // Pushes the current debug flag to native code and follows later changes while
                    // the feature is on.
                    subscribeToDebugMode()
                    try {
                        // A missing native symbol raises UnsatisfiedLinkError here; it is reported
                        // but does not stop the rest of the enable steps.
                        registerNDKCrashHandler()
                    } catch (e: UnsatisfiedLinkError) {
                        IBGDiagnostics.reportNonFatal(e, "Couldn't register NDK crash handler for 32 bit ABI")
                        InstabugSDKLogger.e(LOG_TAG, "Error: " + e.message + " while registering NDK crash handler")
                    }

                } else {
                    InstabugSDKLogger.e(LOG_TAG, "NDK crash reporting is supported from API level 21.")
                }
                // Gives native code the directory it writes crash data into, creating that
                // directory if needed.
                ensureCrashDirectory()
                CommonsLocator.getCaptorsRegistry().start(
                    1,
                    StateSnapshotCaptor.Factory()
                )
            }

        } else {
            // Watcher removal is posted to the IO pool on every disable call, even when the state
            // was already DISABLED.
            PoolProvider.postIOTaskWithCheck {
                sessionCacheDirectory
                    .removeWatcher(1)
                spanCacheDirectory
                    .removeWatcher(1)
                dataWatcher.removeWatcher(1)
            }
            if (featureState != Feature.State.DISABLED) {
                featureState = Feature.State.DISABLED

                InstabugSDKLogger.d(LOG_TAG, "ndk crash reporting is disabled")

                // The library is also loaded on the disable path so that the external unregister
                // call below can be linked.
                if (!libraryLoaded) {
                    try {
                        System.loadLibrary("ibg-ndk-crash-lib")
                        libraryLoaded = true
                    } catch (e: Exception) {
                        InstabugSDKLogger.e(LOG_TAG, "Couldn't load native library for NDK $e")
                    } catch (e: UnsatisfiedLinkError) {
                        InstabugSDKLogger.e(LOG_TAG, "Couldn't load native library for NDK $e")
                    }
                }
                try {
                    unregisterNDKCrashHandler()
                } catch (e: UnsatisfiedLinkError) {
                    InstabugSDKLogger.e(LOG_TAG, "Error + " + e.message + "while unregistering ndk crash handler")
                }
                // Stops the state snapshot captor that the enable branch and onNewSession start.
                CommonsLocator.getCaptorsRegistry().stop(
                    1,
                    1
                )
                try {
                    InstabugSDKLogger.v(LOG_TAG, "Clearing NDK crashes")
                    // Deleting with null where-clause and arguments removes every row, so
                    // disabling drops all pending NDK crashes.
                    NdkServiceLocator.databaseManager.openDatabase().delete(
                        "ndk_crashes_table", null, null
                    )

                } catch (e: Exception) {
                    IBGDiagnostics.reportNonFatalAndLog(e, "Error while deleting all NDK crashes: " + e.message, LOG_TAG)
                }
            }
        }
    }

    /**
     * When the feature is enabled, it starts the captor for the new session and then recovers
     * crashes from earlier sessions on the sync executor.
     */
    override fun onNewSession() {
        if (NdkServiceLocator.getConfigurations().featureState == Feature.State.ENABLED &&
            NdkServiceLocator.sdkVersion >= Build.VERSION_CODES.LOLLIPOP
        ) {
            InstabugSDKLogger.d(LOG_TAG, "New session started")
            CommonsLocator.getCaptorsRegistry().start(
                1,
                StateSnapshotCaptor.Factory()
            )
            PoolProvider.getSyncExecutor().execute { recoverPreviousCrashes() }
        }
    }

    /**
     * Wires three sources: explicit feature-state changes go to onFeatureStateChanged, SDK ENABLED
     * or DISABLED states re-run applyFeatureState, and core events go to onCoreEvent.
     */
    override fun subscribeToEvents() {
        if (disposables == null || disposables!!.isDisposed) disposables = CompositeDisposable()
        disposables!!.add(
            NDKCrashReportingFeatureStateChange.getInstance().eventObservable
                .subscribe(Consumer<Feature.State> { onFeatureStateChanged(it) })
        )
        if (!disposables!!.isDisposed) {
            disposables!!.add(
                InstabugStateEventBus.getInstance().subscribe(Consumer<InstabugState> { state ->
                    if (state == InstabugState.ENABLED || state == InstabugState.DISABLED) {
                        applyFeatureState()
                    }
                })
            )

            if (ibgDisposables == null) ibgDisposables = IBGCompositeDisposable()
            // ibgDisposables is created at most once and is never replaced, so each call adds one
            // more core-event subscription to it.
            ibgDisposables!!.add(subscribeCoreEvents())
        }
    }

    /**
     * Called from applyFeatureState each time the feature becomes enabled.
     */
    override fun subscribeToDebugMode() {
        try {
            // Sets the native debug flag from the current log level before listening for changes,
            // so native code matches the settings even if no event arrives.
            setDebugEnabled(SettingsManager.getInstance().logLevel == 1)
        } catch (e: UnsatisfiedLinkError) {
            InstabugSDKLogger.e(LOG_TAG, "" + e)
        }
        if (disposables == null || disposables!!.isDisposed) disposables = CompositeDisposable()
        // The subscription of an earlier enable is disposed, so that one stays.
        debugModeDisposable?.dispose()
        disposables!!.add(
            InstabugDebugModeEventBus.getInstance()
                .subscribe(Consumer<Boolean> { debugEnabled ->
                    try {
                        setDebugEnabled(debugEnabled)
                    } catch (e: UnsatisfiedLinkError) {
                        InstabugSDKLogger.e(LOG_TAG, "" + e)
                    }
                }).also { debugModeDisposable = it }
        )
    }

    /**
     * Enabling needs API 21, crash reporting turned on, and a stored availability flag of true,
     * which onCoreEvent writes from the fetched features. Disabling only needs API 21. When a
     * check fails, the message is logged and nothing is stored or applied.
     */
    private fun onFeatureStateChanged(state: Feature.State) {
        var error: String? = null
        if (NdkServiceLocator.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            if (state == Feature.State.ENABLED) {
                if (CrashReportingUtility.isCrashReportingEnabled()) {
                    if ((NdkServiceLocator.getConfigurations() as NDKCrashPreferences).preferences
                            ?.getBoolean("NDK_CRASHES_FEATURE_AVAILABILITY", false) == true
                    ) {
                        // The requested state is stored before applyFeatureState runs, because
                        // that method reads the configured state.
                        NDKCrashPreferences.featureStates.put(
                            "NDK_CRASHES_FEATURE_STATE",
                            state == Feature.State.ENABLED
                        )
                        applyFeatureState()
                    } else {
                        error =
                            "NDK crash reporting wasn't enabled as it seems to be disabled for your Instabug company account. Please, contact support to switch it on for you."
                    }
                } else {
                    error = "Can not enable NDK reporting while Crash reporting is disabled"
                }
            } else {
                NDKCrashPreferences.featureStates.put(
                    "NDK_CRASHES_FEATURE_STATE",
                    state == Feature.State.ENABLED
                )
                applyFeatureState()
            }
        } else {
            error = "NDK crash reporting is supported from API level 21."
        }
        if (error != null) {
            InstabugSDKLogger.e(LOG_TAG, error)
        }
    }

    /**
     * The returned disposable is the one subscribeToEvents keeps in ibgDisposables.
     */
    override fun subscribeCoreEvents(): IBGDisposable {
        return IBGCoreEventSubscriber.subscribe {  event -> onCoreEvent(event) }
    }

    fun onCoreEvent(coreEvent: IBGSdkCoreEvent) {
        when (coreEvent) {
            is IBGSdkCoreEvent.NetworkActivated -> {
                // Network activation triggers a sync only while the feature is enabled on API 21
                // or above.
                if (NdkServiceLocator.getConfigurations().featureState == Feature.State.ENABLED &&
                    NdkServiceLocator.sdkVersion >= Build.VERSION_CODES.LOLLIPOP
                ) scheduleSync()
            }

            is IBGSdkCoreEvent.FeaturesFetched -> {
                val response = coreEvent.response
                // The feature state is re-applied only when the response was handled without errors
                var handled = response != null
                if (response != null) {
                    try {
                        // A response such as {"crashes":{"ndk":true}} stores availability true. A
                        // response without a "crashes" object changes nothing but still counts as
                        // handled, so the state is re-applied.
                        val crashesObject = JSONObject(response).optJSONObject("crashes")
                        if (crashesObject != null) {
                            val ndkEnabled = crashesObject.optBoolean("ndk", false)
                            NdkServiceLocator.getConfigurations().setFeatureAvailability(ndkEnabled)
                            InstabugSDKLogger.d(LOG_TAG, "ndk crash reporting BE flag is $ndkEnabled")
                        }
                    } catch (e: Exception) {
                        InstabugSDKLogger.e(LOG_TAG, "Error while handling ndk configuration: " + e.message)
                        // Malformed JSON leaves the stored availability as it was and skips
                        // applyFeatureState.
                        handled = false
                    }
                }
                if (handled) {
                    applyFeatureState()
                }
            }

            is IBGSdkCoreEvent.Features.Updated -> {
                applyFeatureState()
            }

            else -> {}
        }
    }

    /**
     * Runs before native code needs a target directory, both on enable and at the start of
     * recovery.
     */
    fun ensureCrashDirectory() {
        val cacheDir = fileCacheDirectory.fileDirectory
        // With no cache directory it returns before calling setCrashDirectory, so native code
        // keeps any path it had before.
        if (cacheDir == null) {
            InstabugSDKLogger.e(LOG_TAG, "Couldn't locate session directory")
            return
        }
        val sessionPath = cacheDir.absolutePath
        if (!cacheDir.exists()) {
            if (cacheDir.mkdirs()) {
                InstabugSDKLogger.d(LOG_TAG, "Path created: $sessionPath")
            } else {
                InstabugSDKLogger.e(LOG_TAG, "Couldn't create path: $sessionPath")
            }
        }
        try {
            // The path is passed on even when mkdirs failed; only an UnsatisfiedLinkError from the
            // native call is caught.
            setCrashDirectory(sessionPath)
        } catch (e: UnsatisfiedLinkError) {
            InstabugSDKLogger.e(LOG_TAG, "$e")
        }
    }

    /**
     * Runs on the sync executor in three phases: prune unreferenced state files under the crash
     * lock, migrate old session directories into the table, then allow cleanup of the source
     * directories and sync.
     */
    private fun recoverPreviousCrashes() {
        ensureCrashDirectory()
        // The shared crash lock keeps other holders of it from touching crash files while stale
        // ones are listed and deleted.
        synchronized(NdkServiceLocator.getCrashLock()) {
            InstabugSDKLogger.v(LOG_TAG, "Cleaning stale ndk state files")
            val stateFiles = NdkServiceLocator.getCrashFileUtils().getCrashFiles()
            if (stateFiles.isNotEmpty()) {
                val storedStateFiles = ArrayList<String?>()
                var cursor: Cursor? = null
                // If there is no application context or the query fails, storedStateFiles stays empty,
                // so no file matches and every state file found is deleted.
                if (Instabug.getApplicationContext() != null) {
                    try {
                        // Collects every state_file path stored in the table; these paths are the
                        // ones written by the migration step below.
                        cursor = DatabaseManager.getInstance().openDatabase().query(
                            "ndk_crashes_table",
                            arrayOf("state_file"),
                            null, null, null, null, null
                        )
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                storedStateFiles.add(
                                    cursor.getString(cursor.getColumnIndexOrThrow("state_file"))
                                )
                            } while (cursor.moveToNext())
                        }
                    } catch (e: Exception) {
                        IBGDiagnostics.reportNonFatalAndLog(e, "Error while getting stat file for NDK crash: " + e.message, LOG_TAG)
                    } finally {
                        if (cursor != null) {
                            cursor.close()
                        }
                    }

                }
                for (file in stateFiles) {
                    try {
                        // A state file is kept only if a stored crash still references it
                        val match = storedStateFiles.any { storedStateFile ->
                            storedStateFile != null && storedStateFile.contains(
                                file.name.substring(file.name.indexOf("ndk_crash_state") + "ndk_crash_state".length + 1)
                            )
                        }
                        if(!match) {
                            val deleted = file.delete()
                            InstabugSDKLogger.v(LOG_TAG, if (deleted) "file " + file.name + " is deleted" else "file " + file.name + " is not deleted")
                        }
                    } catch (e: SecurityException) {
                        InstabugSDKLogger.e(LOG_TAG, "Error: " + e.message + " while deleting stale ndk crash files")
                    }
                }
            }
        }

        val migrator = NdkServiceLocator.getMigrator()
        // An empty list becomes null, so migration and trimming are skipped but cleanup consent
        // and the sync at the end still run.
        val oldSessionsDirs = migrator.crashesDirectory.oldSessionsDirectories.takeUnless {
            it.isEmpty()
        }
        val migratableDirs = oldSessionsDirs?.asSequence()
            ?.filter(IsValidForMigrationReference(migrator))
        migratableDirs?.let { validDirs ->
            for (dir in validDirs) {
                DiagnosticsLocator.reporter
                    .report(CalibrationDiagnosticEvent(NDKCrashIncidentType(), "captured"))
                val sessionId = dir.name

                // Prefers the current snapshot file and falls back to the old one. A read failure
                // or a non-State object gives null, and the error is reported.
                val sdkState: State? = (StateSnapshotCaptor.getSnapshotFile(dir)
                    .takeIf(File::exists) ?: StateSnapshotCaptor.getOldSnapshotFile(dir)
                    .takeIf(File::exists))?.let { snapshotFile ->
                        runCatching {
                            ObjectInputStream(FileInputStream(snapshotFile)).use { stream ->
                                stream.readObject() as? State
                            }
                        }.getOrReportError(null, "Error while reading serialized file.")
                    }
                sdkState.modifyWithHubData()

                // Repro screenshots are looked up only when a state snapshot was recovered, since
                // the span directory is resolved from that state.
                val hubReproScreenshotsDir = sdkState?.let {
                    migrator.reproScreenshotsDirectory.getOldSpanDir(it)
                }

                val context = Instabug.getApplicationContext()

                val crash = NDKCrash(sessionId, IncidentMetadata.create())
                // Screenshots are zipped into the crash's saving directory and attached as visual
                // user steps only when a zip path comes back.
                if (context != null && hubReproScreenshotsDir != null) {
                    val reproScreenshotsZip = DiskHelper.getReproScreenshotsZipPath(
                        context,
                        sessionId,
                        crash.getSavingDirOnDisk(context),
                        hubReproScreenshotsDir
                    )
                    if (reproScreenshotsZip.first != null) {
                        crash.attachmentsHolder.addAttachment(
                            Uri.parse(reproScreenshotsZip.first),
                            Attachment.Type.VISUAL_USER_STEPS,
                            reproScreenshotsZip.second!!
                        )
                    }
                }

                crash.state = sdkState
                val stackTraceFile = migrator.findStackTrace(dir)
                // No stack trace file leaves crashStackTrace null, and the row is then stored with
                // a null stack trace.
                crash.crashStackTrace = stackTraceFile?.readText()
                val appContext = Instabug.getApplicationContext()
                // Serialises the recovered state next to the crash and records its path. That path
                // becomes the state_file column, which the pruning step above matches state files
                // against.
                if (appContext != null) {
                    val crashState = crash.state
                    var statePath: String? = null
                    if (crashState != null) {
                        val savingDir = crash.getSavingDirOnDisk(appContext)
                        if (!savingDir.exists()) {
                            savingDir.mkdirs()
                        }
                        val stateFile = DiskHelper.getIncidentStateFile(savingDir, "ndk_crash_state")
                        stateFile.writeSerializable(crashState)
                        statePath = stateFile.path
                    }
                    crash.stateFile = statePath
                }

                try {
                    val db = NdkServiceLocator.databaseManager.openDatabase()
                    val crashValues = ContentValues()
                    crashValues.put("session_id", crash.sessionId)
                    crashValues.put("crash_stack_trace", crash.crashStackTrace)
                    crashValues.put("state_file", crash.stateFile)
                    crashValues.put("uuid", crash.metadata.uuid)
                    // The row and its attachments are saved in one try block, so a database
                    // failure is reported and the loop moves on to the next directory.
                    db.insertWithOnConflict(
                        "ndk_crashes_table",
                        null,
                        crashValues
                    )
                    for (attachment in crash.attachmentsHolder.attachments) {
                        AttachmentsDbHelper.insert(attachment, crash.sessionId)
                    }
                } catch (e: Exception) {
                    IBGDiagnostics.reportNonFatalAndLog(e, "Error while saving NDK crash: " + e.message, LOG_TAG)
                }
                var sessionDuration: Long = 0
                val stacktrace = crash.crashStackTrace
                // The stack trace is expected to be JSON holding a sessionDuration field. Text
                // that is not JSON, or that lacks the field, gives a duration of 0.
                if (stacktrace != null) {
                    try {
                        val json = JSONObject(stacktrace)
                        sessionDuration = json.getLong("sessionDuration")
                    } catch (e: JSONException) {
                        sessionDuration = 0
                    }
                }
                // Every migrated directory posts a crashed-session event, even when saving the
                // crash failed.
                OnSessionCrashedEventBus.getInstance().post(NDKSessionCrashedEvent(sessionId, sessionDuration))

                // The stack trace is looked up again and renamed only after the crash has been
                // saved and the event posted.
                val stackTrace = migrator.findStackTrace(dir)
                if(stackTrace != null) {
                    stackTrace.rename("stacktrace-mig.txt")
                }
            }
            // Keep only the latest 100 NDK crashes
            try {
                // In SQLite, LIMIT -1 means no limit and OFFSET 100 skips the 100 highest rowids,
                // so with 130 rows the 30 oldest are deleted.
                NdkServiceLocator.databaseManager.openDatabase().delete(
                    "ndk_crashes_table",
                    "rowid IN (SELECT rowid FROM ndk_crashes_table ORDER BY rowid DESC LIMIT ? OFFSET ?)",
                    arrayOf("-1", "100")
                )
            } catch (e: Exception) {
                IBGDiagnostics.reportNonFatalAndLog(e, "Error while triming NDK crashes: " + e.message, LOG_TAG)
            }
        }

        // Each migration source gets cleanup consent only after every directory has been
        // processed.
        migrator.crashesDirectory.consentOnCleansing(1)
        migrator.reproScreenshotsDirectory.consentOnCleansing(1)
        migrator.hubDirectoryWatcher.consentOnCleansing(1)
        // Sends the stored crashes at the end of every recovery run.
        NdkServiceLocator.getSync().syncCrashes()
    }

    companion object {
        private const val LOG_TAG = "IBG-NDK"

        /**
         * Shared by all instances; the class initializer sets it, and applyFeatureState sets it
         * when a later load succeeds.
         */
        var libraryLoaded = false

        /**
         * Loads the library when the class is first initialised; a failure is only logged, leaving
         * libraryLoaded false so applyFeatureState can retry.
         */
        init {
            try {
                System.loadLibrary("ibg-ndk-crash-lib")
                libraryLoaded = true
            } catch (e: UnsatisfiedLinkError) {
                InstabugSDKLogger.e(LOG_TAG, "" + e)
            }
        }

        @JvmStatic
        fun runSync() {
            NdkServiceLocator.getSync().syncCrashes()
        }

        /**
         * Syncs crashes on [PoolProvider.getSyncExecutor].
         */
        @JvmStatic
        fun scheduleSync() {
            PoolProvider.getSyncExecutor().execute { runSync() }
        }

        /**
         * The external functions are bound through JNI to ibg-ndk-crash-lib and throw
         * UnsatisfiedLinkError when it is not loaded, which is why every caller catches that
         * error.
         */
        @JvmStatic
        external fun registerNDKCrashHandler()

        @JvmStatic
        external fun setCrashDirectory(directory: String?)

        @JvmStatic
        external fun setDebugEnabled(debugEnabled: Boolean)

        @JvmStatic
        external fun unregisterNDKCrashHandler()
    }
}
