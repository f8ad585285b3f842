package com.instabug.commons.threading

/** Limits on the thread data a crash report carries. */
class ThreadingLimitsProvider {
    /** The most stack frames kept of a crash's stack trace. */
    fun getFramesLimit(): Int = 200
}
