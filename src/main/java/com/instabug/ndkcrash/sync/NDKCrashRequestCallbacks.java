/*
 * Handles the first step of syncing an NDK crash. A successful response yields a server token that
 * is stored with state 1 before syncCrash continues with the logs. A rate-limited failure records
 * the limit and deletes the crash, and other failures are only logged.
 */
package com.instabug.ndkcrash.sync;

import com.instabug.library.networkv2.RateLimitedException;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.ndkcrash.cache.NDKCrashCache;
import com.instabug.ndkcrash.models.NDKCrashIncident;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that is given to the NDK crashes sync model, to be called on its success and failure
 * responses
 */
public final class NDKCrashRequestCallbacks implements Request.Callbacks<RequestResponse, Throwable> {
    /**
     * Instance of NDK crashes SyncHandler
     */
    public final NdkCrashSyncer syncHandler;
    public final NDKCrashIncident crash;


    public NDKCrashRequestCallbacks(NdkCrashSyncer syncHandler, NDKCrashIncident crash) {
        this.syncHandler = syncHandler;
        this.crash = crash;
    }

    @Override
    public void onSucceeded(RequestResponse requestResponse) {
        // A null body leaves the crash untouched and stops the sync here.
        if (requestResponse.getResponseBody() != null) {
            try {
                // Set before parsing, so a JSONException leaves the in-memory crash at state 1
                // without a cache update.
                crash.syncState = 1;
                final JSONObject jsonObject = new JSONObject((String) requestResponse.getResponseBody());
                crash.temporaryServerToken = jsonObject.getString("id");

                NDKCrashCache.update(crash);
                // The last request start time is reset to 0 once the request succeeds.
                syncHandler.configurations.setLastRequestStartedAt(0L);

                // if crash request succeeded, then we can sync it.
                syncHandler.syncCrash(crash);
            } catch (JSONException e) {
                InstabugSDKLogger.e("IBG-NDK", "Error while parsing ndk crash response: " + e.getMessage());
            }
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        if (throwable instanceof RateLimitedException) {
            RateLimitedException exception = (RateLimitedException) throwable;
            // The period is in seconds; the preferences add period * 1000 to the stored start
            // time, so 30 becomes 30000 ms.
            syncHandler.configurations.rateLimit(exception.getPeriod());
            InstabugSDKLogger.d("IBG-NDK", "You've reached the maximum number of requests in NDK Crashes. You can read more about our rate limiting policy at this link");
            syncHandler.deleteCrash(crash);
        } else {
            // Other errors keep the crash, so a later sync can retry it.
            InstabugSDKLogger.e("IBG-NDK", "Sending NDK crash got error: " + throwable.toString());
        }
    }
}
