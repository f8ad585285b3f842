/*
 * A single process-wide holder of the SDK state, volatile so reads on any thread see the latest
 * value set.
 */
package com.instabug.library

/** Holds the SDK's current [InstabugState]. */
class InstabugStateProvider private constructor() {

    @Volatile
    var state: InstabugState = InstabugState.NOT_BUILT

    companion object {
        private val instance = InstabugStateProvider()

        @JvmStatic
        fun getInstance(): InstabugStateProvider = instance
    }
}
