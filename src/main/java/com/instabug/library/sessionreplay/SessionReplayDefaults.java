/*
 * Holds the preference key and fallback value for each session replay setting as a Kotlin Pair,
 * key first and default second, with one getter per setting on a single shared instance. The pairs
 * are raw-typed, so a caller must cast the second element to the boxed type that its literal
 * produced.
 */
package com.instabug.library.sessionreplay;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class SessionReplayDefaults {

    /**
     * This is the only instance, because the constructor is private, and every getter reads a
     * static field, so all callers share the same pairs.
     */
    public final static SessionReplayDefaults INSTANCE = new SessionReplayDefaults();

    private final static Pair enabled = TuplesKt.to("session_replay_enabled", false);
    /**
     * Plain integer literals like this box to Integer, not Long, so reading such a value as Long
     * throws ClassCastException.
     */
    private final static Pair syncInterval = TuplesKt.to("session_replay_sync_interval", 360);
    /**
     * The L suffix makes this default a Long, unlike the Integer values around it.
     */
    private final static Pair lastSyncTime = TuplesKt.to("session_replay_last_sync_time", 0L);
    private final static Pair dependSyncV3 = TuplesKt.to("depend_sync_v3", true);
    private final static Pair network = TuplesKt.to("session_replay_network", true);
    private final static Pair networkLimit = TuplesKt.to("session_replay_network_limit", 10240);
    private final static Pair instabugLog = TuplesKt.to("session_replay_instabug_log", true);
    private final static Pair instabugLogLimit = TuplesKt.to("session_replay_instabug_log_limit", 500);
    private final static Pair userSteps = TuplesKt.to("session_replay_user_steps", true);
    private final static Pair screenshots = TuplesKt.to("session_replay_screenshots", true);
    /**
     * This default and the three megabyte limits carry the f suffix, so they box as Float rather
     * than Double, while maxLogs and samplingRate stay Integer.
     */
    private final static Pair screenshotsCompression = TuplesKt.to("session_replay_screenshots_compression", 0.25f);
    private final static Pair maxSdkMb = TuplesKt.to("session_replay_max_sdk_mb", 50f);
    private final static Pair maxLogs = TuplesKt.to("session_replay_max_logs", 500);
    private final static Pair samplingRate = TuplesKt.to("session_replay_sampling_rate", 30);
    private final static Pair maxSessionMb = TuplesKt.to("session_replay_max_session_mb", 15f);
    private final static Pair maxSessionScreenshotsMb = TuplesKt.to("session_replay_max_session_screenshots_mb", 2f);
    private final static Pair monitoringAvailable = TuplesKt.to("session_replay_monitoring_available", true);
    /**
     * This is the only String default, and its key starts with sr_ where the other session replay
     * keys start with session_replay_.
     */
    private final static Pair sessionLink = TuplesKt.to("sr_session_link", "broken_link");

    private SessionReplayDefaults() {}

    /**
     * Every getter returns the same Pair object each time, and a Kotlin Pair cannot be changed, so
     * sharing it across callers cannot alter the defaults.
     */
    public final Pair getDependSyncV3() {
        return dependSyncV3;
    }

    public final Pair getInstabugLogLimit() {
        return instabugLogLimit;
    }

    public final Pair getMaxSessionScreenshotsMb() {
        return maxSessionScreenshotsMb;
    }

    public final Pair getMaxSessionMb() {
        return maxSessionMb;
    }

    public final Pair getMonitoringAvailable() {
        return monitoringAvailable;
    }

    public final Pair getNetworkLimit() {
        return networkLimit;
    }

    public final Pair getScreenshotsCompression() {
        return screenshotsCompression;
    }

    public final Pair getScreenshots() {
        return screenshots;
    }

    public final Pair getSessionLink() {
        return sessionLink;
    }

    public final Pair getEnabled() {
        return enabled;
    }

    public final Pair getInstabugLog() {
        return instabugLog;
    }

    public final Pair getLastSyncTime() {
        return lastSyncTime;
    }

    public final Pair getMaxLogs() {
        return maxLogs;
    }

    public final Pair getMaxSdkMb() {
        return maxSdkMb;
    }

    public final Pair getNetwork() {
        return network;
    }

    public final Pair getSamplingRate() {
        return samplingRate;
    }

    public final Pair getSyncInterval() {
        return syncInterval;
    }

    public final Pair getUserSteps() {
        return userSteps;
    }
}
