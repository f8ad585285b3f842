/*
 * Uploads stored native crash incidents and cleans them up. syncCrashes first reads every row of
 * ndk_crashes_table into incidents, then loads each incident's saved State. A crash with sync
 * state 0 is posted as a report, unless a rate-limit window in preferences is active, and every
 * other crash goes to syncCrash. syncCrash posts logs for state 1 when a temporary server token
 * exists, and otherwise calls uploadAttachments. deleteCrash removes the crash's state file,
 * attachments, table rows and directory, and each request callback is given this syncer together
 * with the crash.
 */
package com.instabug.ndkcrash.sync

import android.content.SharedPreferences
import android.database.Cursor
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.models.IncidentMetadata
import com.instabug.crash.utils.deleteAttachment
import com.instabug.library.Instabug
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper
import com.instabug.library.model.Attachment
import com.instabug.library.model.State
import com.instabug.library.networkv2.NetworkManager
import com.instabug.library.networkv2.request.Request
import com.instabug.library.networkv2.request.getTokenFromState
import com.instabug.library.networkv2.request.RequestParameter
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.ndkcrash.cache.NDKCrashCache
import com.instabug.ndkcrash.configurations.NDKCrashConfigurations
import com.instabug.ndkcrash.configurations.NDKCrashPreferences
import com.instabug.ndkcrash.constants.NdkEndpoints
import com.instabug.ndkcrash.di.NdkServiceLocator
import com.instabug.ndkcrash.models.NDKCrashIncident
import com.instabug.ndkcrash.utils.CrashFileUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NdkCrashSyncer {

    /**
     * Both dependencies are fetched once from the service locator, when the syncer is constructed.
     */
    val crashCache: NDKCrashCache = NdkServiceLocator.getCache()
    @JvmField val configurations: NDKCrashConfigurations = NdkServiceLocator.getConfigurations()

    /**
     * Cleans up in a fixed order: state file, each attachment, database rows, then the saving
     * directory, and a database failure is reported without stopping the later steps.
     */
    fun deleteCrash(crash: NDKCrashIncident) {
        CrashFileUtils.deleteRecursively(crash.stateFile)

        for (attachment in crash.attachmentsHolder.attachments) {
            deleteAttachment(attachment, crash.sessionId)
        }

        try {
            val db = NdkServiceLocator.databaseManager.openDatabase()
            val args = arrayOf(
                crash.sessionId
            )
            // Every row with this session id is removed, not just one.
            db.delete("ndk_crashes_table", "session_id = ?", args)
        } catch (e: Exception) {
            IBGDiagnostics.reportNonFatalAndLog(
                    e,
                    "error while deleting all NDK crashes in session: " + e.message,
                    "IBG-NDK"
            )
        }

        // With no application context the method returns here, so the directory on disk is left in
        // place while the earlier cleanup has already happened.
        val savingDirOnDisk = crash.getSavingDirOnDisk(
            Instabug.getApplicationContext() ?: return
        )

        if (!savingDirOnDisk.exists()) {
            return
        }

        savingDirOnDisk.deleteRecursively()

    }


    /**
     * Only state 1 posts logs. Every other value, 0 included, goes to uploadAttachments, which
     * deletes any crash whose state isn't 2.
     */
    fun syncCrash(crash: NDKCrashIncident) {
        when (crash.syncState) {
            1 -> {
                val token = crash.temporaryServerToken

                // When state 1 has no token, nothing is sent and the crash is neither changed nor
                // deleted, so it is tried again on the next run.
                if (token != null) {
                    val requestBuilder: Request.Builder = Request.Builder()
                        .url(NdkEndpoints.LOGS_REQUEST_URL.replace(":crash_token".toRegex(), token))
                        .method("POST")
                        .hasUuid(false)
                    requestBuilder.getTokenFromState(crash.state)

                    val logsItems = crash.state?.logsItems
                    if (logsItems != null && logsItems.size > 0) {
                        for (item in logsItems) {
                            // Log items with a null key are dropped, while a null value is still
                            // passed through.
                            if (item.key != null) {
                                requestBuilder.addParameter(RequestParameter(item.key, item.value))
                            }
                        }
                    }

                    val currentState = crash.state
                    if (currentState != null && currentState.uuid != null) {
                        requestBuilder.addParameter(
                            RequestParameter(
                                "UUID",
                                currentState.uuid
                            )
                        )
                    }

                    NetworkManager().doRequestOnSameThread(
                        1,
                        requestBuilder.build(),
                        NDKCrashLogsCallbacks(this, crash)
                    )

                }
            }
            else -> {
                uploadAttachments(crash)
            }
        }
    }

    /**
     * A crash reaching this method with a state other than 2, or with no attachments, is deleted
     * at once.
     */
    fun uploadAttachments(crash: NDKCrashIncident) {
        if (crash.syncState != 2) {
            deleteCrash(crash)
            return
        }

        // This list is shared with the compound callback, and it is compared after the loop to
        // decide whether the crash can be deleted here.
        val uploadedAttachments = arrayListOf<Attachment>()

        val attachmentsCompoundCallback = NDKCrashAttachmentsCallbacks(this,uploadedAttachments,crash)

        if (crash.attachmentsHolder.attachments.isEmpty()) {
            deleteCrash(crash)
            return
        }


        val networkManager = NetworkManager()
        val attachmentSyncer = AttachmentSyncer(networkManager)

        // The sequence is lazy, so each attachment is checked, given a request and sent inside the
        // loop before the next attachment is looked at.
        val allAttachmentsWithRequests: Sequence<Pair<Attachment, Request?>> = crash.attachmentsHolder.attachments.asSequence()
            .filter(DecryptOrLogReference(attachmentSyncer))
            .filter(AttachmentFileExistsReference(attachmentSyncer))
            .map(AttachmentRequestBuilder(attachmentSyncer, crash))
            .filter(HasRequestFilter)

        var sentAttachments = 0
        for ((attachment, request) in allAttachmentsWithRequests) {
            sentAttachments++
            requireNotNull(request)
            val attachmentUploadCallback =
                AttachmentUploadCallbacks(attachmentsCompoundCallback, attachment)
            attachmentSyncer.networkManager.doRequestOnSameThread(
                2,
                request,
                attachmentUploadCallback
            )
        }
        // Skipped attachments can't be sent: the crash is removed once all the sent ones are uploaded, or now when none was sent.
        if (uploadedAttachments.size == sentAttachments && sentAttachments < crash.attachmentsHolder.attachments.size) {
            deleteCrash(crash)
        }
    }

    /**
     * Works in two phases. All rows are read first, so incidents already collected before a
     * database error are still synced.
     */
    fun syncCrashes() {
        val incidents = mutableListOf<NDKCrashIncident>()

        // The outer catch covers failures to open the database. Query and row errors are only
        // logged by the inner catch.
        try {
            val db = NdkServiceLocator.databaseManager.openDatabase()
            var cursor: Cursor? = null
            try {
                cursor = db.query(
                    "ndk_crashes_table",
                    null,
                    null,  // no conditions
                    null,  // no conditions
                    null,
                    null,
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val sessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"))
                        // Inside a do-while, continue jumps to the moveToNext check, so a row
                        // without a session id is skipped and the loop goes on.
                        if (sessionId == null) continue

                        val metadata = IncidentMetadata.Factory.create(
                            cursor.getString(cursor.getColumnIndexOrThrow("uuid"))
                        )
                        val incident = NDKCrashIncident(sessionId, metadata)


                        incident.crashStackTrace =  cursor.getString(cursor.getColumnIndexOrThrow("crash_stack_trace"))



                        incident.stateFile = cursor.getString(cursor.getColumnIndexOrThrow("state_file"))
                        incident.syncState = cursor.getInt(cursor.getColumnIndexOrThrow("sync_state"))
                        incident.temporaryServerToken = cursor.getString(cursor.getColumnIndexOrThrow("temp_server_token"))
                        // Attachments are looked up separately by session id, not read from this
                        // row.
                        incident.attachmentsHolder.attachments =
                            AttachmentsDbHelper.retrieve(sessionId)

                        incidents.add(incident)
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                InstabugSDKLogger.e("IBG-NDK", "DB operation (getting all crashes) failed", e)
            } finally {
                try {
                    cursor?.close()
                } catch (e: Exception) {
                    InstabugSDKLogger.e("IBG-NDK", "Cursor not closed", e)
                }
            }
        } catch (e: Exception) {
            IBGDiagnostics.reportNonFatalAndLog(
                e, "Error while getting all NDK crashes: " + e.message,
                "IBG-NDK"
            )
        }

        for (crash in incidents) {
            try {
                // A state file that is missing, unreadable or holds null falls back to a
                // non-changing State snapshot, so every crash has a state before it is sent.
                val state = CrashFileUtils
                    .loadObject(crash.stateFile) as State?

                if (state != null) {
                    crash.state = state
                } else {
                    crash.state = State.getNonChangingState(Instabug.getApplicationContext())
                }
            } catch (e: Exception) {
                InstabugSDKLogger.e("IBG-NDK", "Falling back to static snapshot", e)
                crash.state = State.getNonChangingState(Instabug.getApplicationContext())
            }

            if (crash.syncState != 0) {
                syncCrash(crash)
            } else {
                // either report the crash or delete it
                val prefs: SharedPreferences? = (configurations as NDKCrashPreferences).preferences
                val lastCrashRequestStartedAt =
                    prefs?.getLong("last_ndk_crash_request_started_at", 0L) ?: 0L
                val ndkCrashRateLimitEndDate =
                    prefs?.getLong("ndk_crashes_rate_limited_until", 0L) ?: 0L
                val now = System.currentTimeMillis()

                // A crash is sent unless both stored times are set and now lies strictly between
                // them. With start 1000 and end 5000, now 3000 is limited and the crash is
                // deleted, while now 6000 is sent.
                if (lastCrashRequestStartedAt == 0L || ndkCrashRateLimitEndDate == 0L
                    || !(now > lastCrashRequestStartedAt && now < ndkCrashRateLimitEndDate)) {
                    // not rate limited, so the crash is reported
                    val requestBuilder: Request.Builder = Request.Builder()
                        .url(NdkEndpoints.REQUEST_URL)
                        .method("POST")
                        .hasUuid(false)
                    requestBuilder.getTokenFromState(crash.state)

                    // The metadata uuid goes out both as an id header and as an id parameter.
                    crash.metadata.uuid?.let { uuid ->
                        requestBuilder.addHeader(RequestParameter("id", uuid))
                        requestBuilder.addParameter(RequestParameter("id", uuid))
                    }

                    val userIdentificationEnabled = CommonsLocator.getConfigurationsProvider().userIdentificationEnabled

                    val stateItems = mutableListOf<State.StateItem>()
                    try {
                        stateItems.add(
                            State.StateItem(
                                "handled",
                                false
                            )
                        )
                        // The handled flag is added before anything that can throw, so it is
                        // always sent, while items after a JSON failure are lost.
                        crash.state?.let { crashState ->
                            stateItems.addAll(crashState.getStateItems(userIdentificationEnabled))
                        }
                        crash.crashStackTrace?.let { stackTrace ->
                            // main exception part
                            val jsonObject = JSONObject(stackTrace)
                            val threads = JSONArray()
                            val crashedThread = JSONObject()
                            crashedThread.put("crashed", true)

                            val frames = JSONArray()
                            val backtrace = jsonObject.getJSONArray("backtrace")
                            for (i in 0 until backtrace.length()) {
                                // Null frames are dropped, so the frames array can be shorter than
                                // the backtrace.
                                if (backtrace.isNull(i)) continue

                                frames.put(backtrace[i])
                            }
                            crashedThread.put(
                                "stacktrace",
                                frames
                            )
                            threads.put(crashedThread)
                            stateItems.add(
                                State.StateItem(
                                    "threads",
                                    threads
                                )
                            )

                            // With signalName SIGSEGV and signalDesc Segmentation fault, the title
                            // becomes "SIGSEGV (Segmentation fault)".
                            stateItems.add(
                                State.StateItem(
                                    "title",
                                    "${jsonObject.get("signalName")} (${jsonObject.get("signalDesc")})"
                                )
                            )

                            stateItems.add(
                                State.StateItem(
                                    "duration",
                                    jsonObject.get("sessionDuration")
                                )
                            )
                        }

                    } catch (e: JSONException) {
                        // an unparseable stack trace is skipped
                    }

                    // Items with a null value are skipped, so they are never sent as parameters.
                    stateItems.forEach { stateItem ->
                        if (stateItem.value != null) {
                            requestBuilder.addParameter(RequestParameter(stateItem.key, stateItem.value))
                        }
                    }

                    val currentState = crash.state
                    // This UUID comes from the loaded state, separate from the metadata id above,
                    // so both can be sent.
                    if (currentState != null && currentState.uuid != null) {
                        requestBuilder.addParameter(
                            RequestParameter(
                                "UUID",
                                currentState.uuid
                            )
                        )
                    }

                    // The count includes every stored attachment, even ones that uploadAttachments
                    // may later skip because they can't be read or have no request.
                    requestBuilder.addParameter(
                        RequestParameter(
                            "attachments_count",
                            crash.attachmentsHolder.attachments.size
                        )
                    )

                    val request = requestBuilder.build()
                    // The start time is recorded before the request is made, so it is set even if
                    // sending fails.
                    configurations.setLastRequestStartedAt(System.currentTimeMillis())

                    NetworkManager().doRequestOnSameThread(1, request, NDKCrashRequestCallbacks(this, crash))
                } else {
                    // A rate-limited crash is deleted rather than kept for a later run.
                    deleteCrash(crash)
                    InstabugSDKLogger.d("IBG-NDK", "You've reached the maximum number of requests in NDK Crashes. You can read more about our rate limiting policy at this link")
                }
            }
        }
    }

}
