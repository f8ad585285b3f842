/*
 * Holds one InstabugEventBus of core events. Modules subscribe here and keep the returned
 * IBGDisposable to stop receiving, while the internal bus keeps posting inside this module.
 */
package com.instabug.library.core.eventbus.coreeventbus

import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.core.eventbus.eventpublisher.Subscriber
import com.instabug.library.core.eventbus.instabugeventbus.InstabugEventBus

/** The core's event bus: the core posts, the modules subscribe. */
object IBGCoreEventSubscriber {
    internal val bus = InstabugEventBus<IBGSdkCoreEvent>()

    @JvmStatic
    fun subscribe(subscriber: Subscriber<IBGSdkCoreEvent>): IBGDisposable = bus.subscribe(subscriber)
}
