/*
 * Stores session experiments and looks them up in bulk, keyed by session serial.
 */
package com.instabug.library.sessionV3.cache

import com.instabug.library.model.v3Session.SessionExperiments

internal interface SessionExperimentsCacheManager {
fun insert(experiments: SessionExperiments)
fun queryExperiments(sessionsSerials: List<Long>): Map<Long, SessionExperiments>
}
