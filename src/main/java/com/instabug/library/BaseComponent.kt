/*
 * Registering adds the component to one shared concurrent set, so registering twice still leaves a
 * single entry.
 */
package com.instabug.library

import java.util.concurrent.ConcurrentHashMap

/** A part of the SDK that registers itself so the SDK can reach it. */
interface BaseComponent {
    fun register() {
        registered.add(this)
    }

    companion object {
        /** Every component registered so far. */
        internal val registered: MutableSet<BaseComponent> = ConcurrentHashMap.newKeySet()
    }
}
