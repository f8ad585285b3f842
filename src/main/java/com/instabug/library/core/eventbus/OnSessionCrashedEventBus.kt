/*
 * A single shared bus of NDKSessionCrashedEvent values, reachable only through getInstance because
 * the constructor is private.
 */
package com.instabug.library.core.eventbus

/** Carries the crashes found for earlier sessions. */
class OnSessionCrashedEventBus private constructor() : EventBus<NDKSessionCrashedEvent>() {
    companion object {
        private val instance = OnSessionCrashedEventBus()

        @JvmStatic
        fun getInstance(): OnSessionCrashedEventBus = instance
    }
}
