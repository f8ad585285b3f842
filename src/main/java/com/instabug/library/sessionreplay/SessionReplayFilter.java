/*
 * Adds a per-log eligibility check for session replay logs to BaseFilter.
 */
package com.instabug.library.sessionreplay;

import com.instabug.library.sessionreplay.model.SessionReplayLog;

public interface SessionReplayFilter extends BaseFilter {
    boolean isEligible(SessionReplayLog log);
}
