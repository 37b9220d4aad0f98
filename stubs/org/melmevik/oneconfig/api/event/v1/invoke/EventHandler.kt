// Stand-in for OneConfig's event handlers and event manager.
package org.melmevik.oneconfig.api.event.v1.invoke

import java.util.concurrent.CopyOnWriteArrayList
import org.melmevik.oneconfig.api.event.v1.events.Event

abstract class EventHandler<E : Event> {
    abstract fun getEventClass(): Class<E>

    /** Returns true to stop the event reaching later handlers. */
    abstract fun handle(event: Event): Boolean
}

object EventManager {
    private val handlers = CopyOnWriteArrayList<EventHandler<*>>()

    fun register(handler: EventHandler<*>) {
        handlers += handler
    }

    fun post(event: Event) {
        handlers.firstOrNull { it.getEventClass().isInstance(event) && it.handle(event) }
    }
}
