package com.instabug.terminations;

import kotlin.Pair;

public final class ExitTimeBaseline {

    public static final ExitTimeBaseline INSTANCE = new ExitTimeBaseline();

    // Key of the OS exit-info time baseline and its default value
    private static final Pair<String, Long> timeBaseline = new Pair<>(
            "trm_os_exit_info_time_baseline",
            -1L
    );

    private ExitTimeBaseline() {}

    /**
     * Always returns the same Pair. Kotlin Pair is immutable, so callers cannot change the key or
     * default.
     */
    public Pair<String, Long> getTimeBaseline() {
        return timeBaseline;
    }
}
