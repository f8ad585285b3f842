package com.instabug.terminations

/** A termination the OS reported: when, why (its exit reason) and in which session. */
internal data class OsTerminationDto(val timestamp: Long, val reason: Int, val sessionId: String?)
