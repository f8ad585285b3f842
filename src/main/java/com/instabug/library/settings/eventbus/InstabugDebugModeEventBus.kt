/*
 * Shares one eagerly created bus for debug-mode booleans.
 */
package com.instabug.library.settings.eventbus

import com.instabug.library.core.eventbus.EventBus

/** Carries debug-mode changes: true when the SDK logs at debug level. */
class InstabugDebugModeEventBus private constructor() : EventBus<Boolean>() {
    /**
     * The private constructor leaves getInstance as the only way to reach the bus.
     */
    companion object {
        private val instance = InstabugDebugModeEventBus()

        @JvmStatic
        fun getInstance(): InstabugDebugModeEventBus = instance
    }
}
