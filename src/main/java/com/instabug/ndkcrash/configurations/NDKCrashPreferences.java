package com.instabug.ndkcrash.configurations;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.instabug.crash.utils.CrashReportingUtility;
import com.instabug.library.Feature;
import com.instabug.library.InstabugState;
import com.instabug.library.InstabugStateProvider;
import com.instabug.ndkcrash.di.NdkServiceLocator;

import java.util.HashMap;

/**
 * Implementation of {@link NDKCrashConfigurations}, Configurations handler for NDK crashes such
 * as whether the feature is enabled or not.
 */
public final class NDKCrashPreferences implements NDKCrashConfigurations {

    /**
     * object holding cached values for Booleans to prevent pulling them from pref every time.
     */
    public static final HashMap<String, Boolean> featureStates = new HashMap<String, Boolean>();
    /**
     * Constant for key holding Boolean value whether the feature is enabled on API Level.
     */
    private static final String PREF_NDK_CRASHES_FEATURE_AVAILABILITY = "NDK_CRASHES_FEATURE_AVAILABILITY";
    /**
     * Constant for key holding the time the last NDK crash request started at.
     */
    private static final String PREF_NDK_CRASHES_REQUEST_LAST_STARTED_AT = "last_ndk_crash_request_started_at";
    /**
     * Constant for key holding the time NDK crash requests are rate limited until.
     */
    private static final String PREF_NDK_CRASHES_RATE_LIMITED_UNTIL = "ndk_crashes_rate_limited_until";


    /**
     * Null when the locator has no preferences; every getter and setter below then falls back to a
     * disabled or no-op path.
     */
    public final SharedPreferences preferences;
    @Nullable
    public SharedPreferences.Editor editor;

    public NDKCrashPreferences() {
        this.preferences = NdkServiceLocator.INSTANCE.getNdkPreferences();
        if (preferences != null) {
            // This editor is created once and used only by setFeatureAvailability; the other
            // setters open a fresh editor.
            editor = preferences.edit();
        }
    }

    @Override
    public Feature.State getFeatureState() {
        // check availability from pref first, so if it was disabled, IBG SDK will not be checked.
        boolean featureAvailability = preferences != null; // by default the feature is unavailable and will be when server responds.
        // With preferences, the stored flag defaults to false until setFeatureAvailability writes
        // it, so the feature stays DISABLED until then.
        if (preferences != null) {
            featureAvailability = preferences.getBoolean(PREF_NDK_CRASHES_FEATURE_AVAILABILITY, false);
        }

        // A missing cached state counts as enabled; ENABLED then also needs the SDK not DISABLED
        // and crash reporting enabled.
        if (!featureAvailability) {
            return Feature.State.DISABLED;
        } else if (featureStates.get("NDK_CRASHES_FEATURE_STATE") == null ||
                featureStates.get("NDK_CRASHES_FEATURE_STATE")) {
            return InstabugStateProvider.getInstance().getState() != InstabugState.DISABLED &&
                    CrashReportingUtility.isCrashReportingEnabled() ? Feature.State.ENABLED : Feature.State.DISABLED;
        } else {
            return Feature.State.DISABLED;
        }
    }

    @Override
    public void rateLimit(final int period) {
        if (preferences == null) return;
        // The period is in seconds, multiplied as a long to avoid int overflow. For example, a
        // start at 1,000,000 ms with a period of 60 gives 1,060,000 ms. With no recorded start,
        // the limit counts from 0.
        long lastStartedAt = preferences.getLong(PREF_NDK_CRASHES_REQUEST_LAST_STARTED_AT, 0);
        //converting seconds to millis
        long rateLimitedUntil = lastStartedAt + (period * 1000L);
        preferences.edit().putLong(PREF_NDK_CRASHES_RATE_LIMITED_UNTIL, rateLimitedUntil).apply();
    }

    @Override
    public void setFeatureAvailability(boolean available) {
        if (editor != null) {
            editor.putBoolean(PREF_NDK_CRASHES_FEATURE_AVAILABILITY, available).apply();
        }
    }

    @Override
    public void setLastRequestStartedAt(final long requestStartedAt) {
        if (preferences == null) return;
        preferences.edit().putLong(PREF_NDK_CRASHES_REQUEST_LAST_STARTED_AT, requestStartedAt).apply();
    }
}
