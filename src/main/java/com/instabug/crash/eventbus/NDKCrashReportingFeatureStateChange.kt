/*
 * A single process-wide bus over a PublishSubject: post sends a state only to current subscribers,
 * and later subscribers don't receive earlier states.
 */
package com.instabug.crash.eventbus

import com.instabug.library.Feature
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Carries the app's NDK crash reporting toggles. */
class NDKCrashReportingFeatureStateChange private constructor() {
    private val subject: PublishSubject<Feature.State> = PublishSubject.create()

    /**
     * Exposed as an Observable, so subscribers can't emit through it.
     */
    val eventObservable: Observable<Feature.State>
        get() = subject

    fun post(state: Feature.State) = subject.onNext(state)

    companion object {
        private val instance = NDKCrashReportingFeatureStateChange()

        @JvmStatic
        fun getInstance(): NDKCrashReportingFeatureStateChange = instance
    }
}
