/*
 * Keeps subscribers in a copy-on-write list, so post iterates a snapshot. Subscribing or disposing
 * during delivery neither throws nor changes the round already under way.
 */
package com.instabug.library.core.eventbus.instabugeventbus

import com.instabug.library.core.eventbus.eventpublisher.EventPublisher
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.core.eventbus.eventpublisher.Subscriber
import java.util.concurrent.CopyOnWriteArrayList

/** Delivers each posted event to the subscribers present at the time, on the posting thread. */
internal class EventBusEventPublisher<T> : EventPublisher<T> {
    private val subscribers = CopyOnWriteArrayList<Subscriber<T>>()

    override fun post(event: T) {
        subscribers.forEach { it.onNewEvent(event) }
    }

    override fun subscribe(subscriber: Subscriber<T>): IBGDisposable {
        subscribers.add(subscriber)
        // Adding the same subscriber twice stores it twice and delivers each event twice. Each
        // dispose removes only one of those entries.
        return IBGDisposable { subscribers.remove(subscriber) }
    }
}
