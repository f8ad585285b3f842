/*
 * Wraps isValidForMigration as a (File) -> Boolean function object for use as a predicate.
 */
package com.instabug.ndkcrash.migration

import java.io.File

internal class IsValidForMigrationReference(val migrator: CrashMigrator) : (File) -> Boolean {
    override fun invoke(sessionDirectory: File): Boolean = migrator.isValidForMigration(sessionDirectory)
}
