/*
 * Handles WebSocketMessage events by passing group-message received, edited and deleted packets to
 * GroupsRepository, and ignores every other packet type.
 */
package org.melmevik.polyplus.client.social

import org.melmevik.oneconfig.api.event.v1.events.Event
import org.melmevik.oneconfig.api.event.v1.invoke.EventHandler
import org.melmevik.polyplus.client.network.websocket.ClientboundPacket
import org.melmevik.polyplus.events.WebSocketMessage

class EarlyInitializeEventHandler: EventHandler<WebSocketMessage>() {
    override fun getEventClass() = WebSocketMessage::class.java

    override fun handle(event: Event): Boolean {
        // The unchecked cast relies on events matching getEventClass, so any other Event type
        // would throw ClassCastException.
        val packet = (event as WebSocketMessage).packet
        when (packet) {
            is ClientboundPacket.GroupMessageReceived -> GroupsRepository.onMessageReceived(packet)
            is ClientboundPacket.GroupMessageEdited -> GroupsRepository.onMessageEdited(packet)
            is ClientboundPacket.GroupMessageDeleted -> GroupsRepository.onMessageDeleted(packet)
            else -> {}
        }

        // Returns false for every packet, whether it was handled or ignored.
        return false
    }
}
