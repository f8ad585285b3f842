/*
 * Describes a stored incident: its id metadata, its kind, and where its files live on disk for a
 * given context.
 */
package com.instabug.commons.models

import android.content.Context
import java.io.File

/** A reported incident (a crash) with its metadata and its files' directory. */
interface Incident {
    val metadata: IncidentMetadata

    val type: Type

    fun getSavingDirOnDisk(context: Context): File

    enum class Type { NDKCrash }
}
