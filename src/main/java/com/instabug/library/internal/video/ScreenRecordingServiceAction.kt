/*
 * Holds the enum of custom screen recording actions, currently with a single member.
 */
package com.instabug.library.internal.video

class ScreenRecordingServiceAction {
    enum class CustomeActions {
        /** Stop the recording and delete its file. */
        STOP_DELETE
    }
}
