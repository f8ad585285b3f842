/*
 * Wraps an RxJava PublishSubject so events of one type can be posted and observed. A subscriber
 * gets only the events posted after it subscribed, never earlier ones.
 */
package com.instabug.library.core.eventbus

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/** A bus of events of one type: what is posted reaches every current subscriber. */
open class EventBus<T : Any> {
    private val subject: PublishSubject<T> = PublishSubject.create()

    fun post(event: T) {
        subject.onNext(event)
    }

    fun getEventObservable(): Observable<T> = subject

    fun subscribe(consumer: Consumer<in T>): Disposable = subject.subscribe(consumer)
}
