/*
 * Holds the single session data provider and the running v3 session for the session code.
 */
package com.instabug.library.sessionV3.di

import com.instabug.library.model.v3Session.IBGInMemorySession
import com.instabug.library.sessionV3.providers.SessionDataProvider
import java.util.concurrent.ThreadLocalRandom

internal object SessionServiceLocator {
    /**
     * Random ints are read as unsigned, so -1 becomes 4294967295.
     */
    private val dataProvider = SessionDataProvider { ThreadLocalRandom.current().nextInt().toUInt() }

    fun sessionDataProvider(): SessionDataProvider = dataProvider

    /** The v3 session running now, if any; InstabugCore.getRunningV3Session reads it. */
    @Volatile
    var runningSession: IBGInMemorySession? = null
}
