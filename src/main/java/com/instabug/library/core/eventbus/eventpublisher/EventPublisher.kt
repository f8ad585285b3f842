/*
 * Publisher contract: post hands an event to subscribers, and subscribe returns an IBGDisposable
 * whose dispose ends that subscription.
 */
package com.instabug.library.core.eventbus.eventpublisher

interface EventPublisher<T> {
    fun post(event: T)

    fun subscribe(subscriber: Subscriber<T>): IBGDisposable
}

fun interface Subscriber<T> {
    fun onNewEvent(event: T)
}

fun interface IBGDisposable {
    fun dispose()
}

/** Disposes everything added to it at once. */
class IBGCompositeDisposable : IBGDisposable {
    private val disposables = java.util.concurrent.CopyOnWriteArrayList<IBGDisposable>()

    fun add(disposable: IBGDisposable) {
        disposables.add(disposable)
    }

    override fun dispose() {
        disposables.forEach { it.dispose() }
        // Clearing after disposing leaves the composite empty, so a second dispose does nothing
        // and the composite can be filled again.
        disposables.clear()
    }
}
