package com.instabug.ndkcrash.sync;

import com.instabug.commons.diagnostics.di.DiagnosticsLocator;
import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.ndkcrash.cache.NDKCrashCache;
import com.instabug.ndkcrash.diagnostics.NDKCrashIncidentType;
import com.instabug.ndkcrash.models.NDKCrashIncident;

/**
 * Handles the logs-upload step of a crash sync. On success it marks the crash as logs-synced,
 * persists it, starts the attachment uploads, and reports a "synced" calibration event.
 */
public final class NDKCrashLogsCallbacks implements Request.Callbacks<RequestResponse, Throwable> {

    public final NDKCrashIncident crash;
    public final NdkCrashSyncer syncHandler;


    public NDKCrashLogsCallbacks(NdkCrashSyncer syncHandler, NDKCrashIncident crash) {
        this.syncHandler = syncHandler;
        this.crash = crash;
    }

    @Override
    public void onSucceeded(RequestResponse requestResponse) {
        // Persisted before the attachment upload starts, so the stored state reaches 2 even if
        // attachments then fail.
        crash.syncState = 2;
        NDKCrashCache.update(crash);
        syncHandler.uploadAttachments(crash);

        DiagnosticsLocator.getReporter().report(new CalibrationDiagnosticEvent(new NDKCrashIncidentType(), "synced"));
    }

    @Override
    public void onFailed(Throwable throwable) {
        // Failure only logs, so the stored state stays at 1.
        InstabugSDKLogger.e("IBG-NDK", "Sending NDK crash logs got error: " + throwable.toString());
    }
}
