/*
 * Holds a session's start time, a fresh UUID string id and a random number. The private
 * constructor leaves Factory.create as the only way to build one; create derives the start time
 * from a start event and takes the number from a data provider.
 */
package com.instabug.library.model.v3Session

import com.instabug.library.sessionV3.di.SessionServiceLocator
import com.instabug.library.sessionV3.providers.SessionDataProvider
import java.util.UUID

internal data class IBGInMemorySession private constructor(
    val startTime: StartTime,
    val id: String,
    val randomID: UInt,
) {
    companion object Factory {
        fun create(
            event: SessionEvent.Start,
            dataProvider: SessionDataProvider = SessionServiceLocator.sessionDataProvider(),
        ) = IBGInMemorySession(
            startTime = StartTime.create(event),
            id = UUID.randomUUID().toString(),
            randomID = dataProvider.generateRandomID()
        )
    }
}
