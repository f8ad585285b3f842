/*
 * In-process event bus that hands posting and subscribing to its own private publisher, so events
 * reach only subscribers of the same instance.
 */
package com.instabug.library.core.eventbus.instabugeventbus

import com.instabug.library.core.eventbus.eventpublisher.EventPublisher
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.core.eventbus.eventpublisher.Subscriber

internal open class InstabugEventBus<T> {

    private val eventPublisher: EventPublisher<T> = EventBusEventPublisher()

    /**
     * Any subtype of T can be posted, and it is delivered as a T.
     */
    open fun <E : T> post(event: E) {
        eventPublisher.post(event)
    }

    open fun subscribe(subscriber: Subscriber<T>): IBGDisposable {
        return eventPublisher.subscribe(subscriber)
    }
}
