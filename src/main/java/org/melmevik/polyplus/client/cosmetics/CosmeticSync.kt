/*
 * Keeps the cosmetics shown on each player and subscribes over the websocket to the players
 * currently visible. The local entry is copied from CosmeticCatalog's equipped map.
 */
package org.melmevik.polyplus.client.cosmetics

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.melmevik.polyplus.client.network.http.responses.BodySlot
import org.melmevik.polyplus.client.network.websocket.PolyConnection
import org.melmevik.polyplus.client.network.websocket.ServerboundPacket
import org.melmevik.polyplus.client.utils.ClientPlatform

object CosmeticSync {
    /** The cosmetics each player is shown wearing. */
    internal val active = ConcurrentHashMap<UUID, Map<BodySlot, Int>>()

    fun refreshVisibleSubscriptions(): Result<Unit> {
        // Blocks until the main thread returns the visible UUIDs.
        val players = ClientPlatform.runOnMainSync { ClientPlatform.visiblePlayerUuids() }
        // The Result fails when no websocket is open.
        return PolyConnection.sendPacket(ServerboundPacket.SubscribePlayers(players.map { it.toString() }))
    }

    fun applyLocalActiveFromCatalog() {
        active[ClientPlatform.localPlayerUuid()] = CosmeticCatalog.localEquipped().equipped
    }
}
