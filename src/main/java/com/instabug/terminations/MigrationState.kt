/*
 * Migration outcome: nothing, or incidents plus migrated session identifiers.
 */
package com.instabug.terminations

internal sealed class MigrationState {
    object Empty : MigrationState()
    class Result(val incidents: List<OsTerminationDto>, val migratedSessions: List<String>) : MigrationState()
}
