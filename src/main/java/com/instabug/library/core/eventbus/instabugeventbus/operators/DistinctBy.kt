/*
 * Operator bus that drops an event when its key equals the key of the last posted event.
 */
package com.instabug.library.core.eventbus.instabugeventbus.operators

import com.instabug.library.core.eventbus.instabugeventbus.AbstractOperatorEventBus
import com.instabug.library.core.eventbus.instabugeventbus.InstabugEventBus

internal class DistinctBy<T, Y>(
    source: InstabugEventBus<T>,
    private val keySelector: (T) -> Y
) : AbstractOperatorEventBus<T, T>(source) {

    /**
     * Starts as null, so a first event with a null key is dropped; for example, keys null, 1, 1, 2
     * post only the 1 and the 2.
     */
    private var lastKey: Y? = null

    // Posts only non-null events whose key differs from the last posted one.
    override fun handleEvent(event: T) {
        val key = keySelector(event)
        event.takeUnless { lastKey == key }?.let {
            lastKey = key
            post(it)
        }
    }
}
