/*
 * Checks the period policy, the session id resolver and in-memory session creation against the
 * real shared objects. The resolver test changes global state, the running session and the app
 * token, so reset() clears both after every test.
 */
package com.instabug.terminations

import com.instabug.library.model.v3Session.IBGInMemorySession
import com.instabug.library.model.v3Session.SessionEvent
import com.instabug.library.model.v3Session.StartTime
import com.instabug.library.sessionV3.di.SessionServiceLocator
import com.instabug.library.sessionV3.providers.SessionDataProvider
import com.instabug.library.settings.SettingsManager
import com.instabug.terminations.di.DependencyContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SessionsTest {
    @After
    fun reset() {
        SessionServiceLocator.runningSession = null
        SettingsManager.getInstance().appToken = null
    }

    @Test
    fun `isWithin takes only what lies after the baseline and up to the period`() {
        val policy = DependencyContainer.periodPolicy
        val period = DependencyContainer.configurationProvider.period
        // With a baseline of 100, 100 itself is left out, 101 and 100 + period are in, and 101 +
        // period is not.
        assertEquals(listOf(false, true, true, false), listOf(100L, 101L, 100 + period, 101 + period).map { policy.isWithin(it, 100) })
    }

    @Test
    fun `session id is the own one, else the running session's composite, else null`() {
        val resolver = SessionIdentifiable.RESOLVER
        assertEquals("own", resolver.resolveSessionId { "own" })
        // Without an id of its own, whether from a lambda giving null or from no lambda, the
        // resolver falls back to the running session; with none running, the result is null even
        // once a token is set.
        assertNull(resolver.resolveSessionId { null })
        SettingsManager.getInstance().appToken = "token"
        assertNull(resolver.resolveSessionId(null))
        SessionServiceLocator.runningSession = IBGInMemorySession.create(SessionEvent.Start(), { 42u })
        assertEquals("token-42", resolver.resolveSessionId(null))
        SettingsManager.getInstance().appToken = null
        assertNull(resolver.resolveSessionId { null })
    }

    @Test
    fun `in-memory session from a start event`() {
        val event = SessionEvent.Start(1234)
        val first = IBGInMemorySession.create(event) { 7u }
        val second = IBGInMemorySession.create(event)
        // Ids differ even for the same start event.
        assertNotEquals(first.id, second.id)
        assertEquals(StartTime(1234), first.startTime)
        assertEquals(7u, first.randomID)
    }
}
