package com.instabug.commons.di

import com.instabug.commons.session.SessionLinker
import com.instabug.commons.threading.ThreadingLimitsProvider

/** Hands the services shared by the crash modules. */
object CommonsLocator {
    private val sessionLinker = SessionLinker()
    private val threadingLimitsProvider = ThreadingLimitsProvider()

    @JvmStatic
    fun getSessionLinker(): SessionLinker = sessionLinker

    @JvmStatic
    fun getThreadingLimitsProvider(): ThreadingLimitsProvider = threadingLimitsProvider
}
