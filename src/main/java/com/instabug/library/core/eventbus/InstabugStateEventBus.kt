/*
 * A single shared bus of InstabugState changes. The private constructor leaves getInstance the
 * only way to reach it.
 */
package com.instabug.library.core.eventbus

import com.instabug.library.InstabugState

/** Carries the SDK's state changes. */
class InstabugStateEventBus private constructor() : EventBus<InstabugState>() {
    companion object {
        private val instance = InstabugStateEventBus()

        @JvmStatic
        fun getInstance(): InstabugStateEventBus = instance
    }
}
