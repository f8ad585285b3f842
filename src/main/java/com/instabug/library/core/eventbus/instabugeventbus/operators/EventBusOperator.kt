/*
 * Extensions that wrap a bus in DistinctBy: distinct uses each event as its own key, and
 * distinctBy uses the given key function.
 */
package com.instabug.library.core.eventbus.instabugeventbus.operators

import com.instabug.library.core.eventbus.instabugeventbus.InstabugEventBus

internal fun <T> InstabugEventBus<T>.distinct(): DistinctBy<T, T> {
    return DistinctBy(this) { it }
}

internal fun <T, Y> InstabugEventBus<T>.distinctBy(key: (T) -> Y): DistinctBy<T, Y> {
    return DistinctBy(this, key)
}
