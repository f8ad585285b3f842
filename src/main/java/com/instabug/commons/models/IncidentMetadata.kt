/*
 * Wraps an incident's uuid and is made only through create; Java also gets a no-argument create
 * that draws a random uuid.
 */
package com.instabug.commons.models

import java.util.UUID

/** An incident's id (uuid), sent with its report. */
class IncidentMetadata private constructor(val uuid: String?) {
    companion object Factory {
        /** A new incident gets a new uuid; a stored one keeps its own. */
        @JvmStatic
        @JvmOverloads
        fun create(uuid: String? = UUID.randomUUID().toString()) = IncidentMetadata(uuid)
    }
}
