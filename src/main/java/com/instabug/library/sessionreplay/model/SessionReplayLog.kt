package com.instabug.library.sessionreplay.model

/** One log entry of a session's replay. */
interface SessionReplayLog
