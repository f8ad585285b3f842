package com.instabug.library.core.eventbus.instabugeventbus.operators

import com.instabug.library.core.eventbus.instabugeventbus.AbstractOperatorEventBus
import com.instabug.library.core.eventbus.instabugeventbus.InstabugEventBus

internal class DistinctBy<T, Y>(
    source: InstabugEventBus<T>,
    private val key: (T) -> Y
) : AbstractOperatorEventBus<T, T>(source) {

    /**
     * Starts as null, so a first event whose key is null is dropped as a repeat.
     */
    private var lastItem: Y? = null

    // Posts only non-null events whose key differs from the last posted one.
    override fun handleEvent(event: T) {
        val key = key(event)
        event.takeUnless { lastItem == key }?.let {
            lastItem = key
            post(it)
        }
    }
}
