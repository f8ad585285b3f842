/*
 * Operator bus that turns events from a source bus into OUT events through handleEvent and
 * re-posts them on itself; each subscribe call registers on both buses at once.
 */
package com.instabug.library.core.eventbus.instabugeventbus

import com.instabug.library.core.eventbus.eventpublisher.IBGCompositeDisposable
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.core.eventbus.eventpublisher.Subscriber

internal abstract class AbstractOperatorEventBus<IN, OUT>(
    protected val source: InstabugEventBus<IN>
) : InstabugEventBus<OUT>() {

    override fun subscribe(subscriber: Subscriber<OUT>): IBGDisposable {
        return IBGCompositeDisposable().apply {
            add(super.subscribe(subscriber))
            // Source events reach handleEvent only through this registration, and the returned
            // composite holds it together with the subscriber's own registration.
            add(source.subscribe(::handleEvent))
        }
    }

    abstract fun handleEvent(event: IN)
}
