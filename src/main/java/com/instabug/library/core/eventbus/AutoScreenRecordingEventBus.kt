/*
 * One process-wide event bus for screen recording service actions, reached through getInstance.
 */
package com.instabug.library.core.eventbus

import com.instabug.library.internal.video.ScreenRecordingServiceAction

/** Carries the actions for the auto screen recording service. */
class AutoScreenRecordingEventBus private constructor() : EventBus<ScreenRecordingServiceAction.CustomeActions>() {
    companion object {
        private val instance = AutoScreenRecordingEventBus()

        @JvmStatic
        fun getInstance(): AutoScreenRecordingEventBus = instance
    }
}
