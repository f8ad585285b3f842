package com.instabug.library.model.v3Session

/** The experiments that were active in a session. */
internal data class SessionExperiments(val sessionSerial: Long, val experiments: List<String>)
