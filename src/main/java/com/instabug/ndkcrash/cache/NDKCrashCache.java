package com.instabug.ndkcrash.cache;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.instabug.library.diagnostics.IBGDiagnostics;
import com.instabug.ndkcrash.di.NdkServiceLocator;
import com.instabug.ndkcrash.models.NDKCrashIncident;

/**
 * Cache controller responsible for updating NDK crashes data in the database.
 */
public final class NDKCrashCache {
    private static final String TAG = "IBG-NDK";

    /**
     * update crash in cache, storing the uuid of its metadata as well.
     *
     * @param crash incident crash to be updated
     */
    public static void update(final @NonNull NDKCrashIncident crash) {
        try {
            final ContentValues cv = new ContentValues();
            cv.put("crash_stack_trace", crash.crashStackTrace);
            cv.put("state_file", crash.stateFile);
            cv.put("sync_state", crash.syncState);
            cv.put("temp_server_token", crash.temporaryServerToken);
            // In this section the uuid of the crash is added to the current updated crash record in the
            // database
            cv.put("uuid", crash.metadata.getUuid());

            // Updates every row with this session id; if none matches, nothing is written.
            NdkServiceLocator.INSTANCE.getDatabaseManager().openDatabase().update(
                    "ndk_crashes_table",
                    cv,
                    "session_id = ?",
                    new String[]{crash.sessionId});
        } catch (Exception e) {
            IBGDiagnostics.reportNonFatalAndLog(e, "error while updating NDK crash: " + e.getMessage(), TAG);
        }
    }
}
