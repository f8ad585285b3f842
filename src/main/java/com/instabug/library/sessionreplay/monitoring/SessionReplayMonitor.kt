package com.instabug.library.sessionreplay.monitoring

/** Watches how session replay itself behaves. */
interface SessionReplayMonitor
