/*
 * Wraps a clientbound websocket packet as an event for event handlers.
 */
package org.melmevik.polyplus.events

import org.melmevik.oneconfig.api.event.v1.events.Event
import org.melmevik.polyplus.client.network.websocket.ClientboundPacket

class WebSocketMessage(val packet: ClientboundPacket) : Event
