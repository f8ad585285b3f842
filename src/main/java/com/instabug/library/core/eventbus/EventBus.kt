package com.instabug.library.core.eventbus

import io.talbelia.Observable
import io.talbelia.disposables.Disposable
import io.talbelia.functions.Consumer
import io.talbelia.subjects.PublishSubject

/** A bus of events of one type: what is posted reaches every current subscriber. */
open class EventBus<T> {
    private val subject: PublishSubject<T> = PublishSubject.create()

    fun post(event: T) {
        subject.onNext(event)
    }

    fun getEventObservable(): Observable<T> = subject

    fun subscribe(consumer: Consumer<in T>): Disposable = subject.subscribe(consumer)
}
