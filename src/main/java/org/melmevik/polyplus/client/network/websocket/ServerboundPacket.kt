/*
 * Packets sent to the server through PolyConnection.sendPacket. They set a slot's cosmetic
 * (nullable id) or the particle colour (nullable), start or stop an emote, and subscribe to a list
 * of player UUID strings.
 */
package org.melmevik.polyplus.client.network.websocket

import kotlinx.serialization.Serializable
import org.melmevik.polyplus.client.network.http.responses.BodySlot

@Serializable
sealed class ServerboundPacket {
    @Serializable
    data class SetEquippedCosmetic(val slot: BodySlot, val cosmeticId: Int?) : ServerboundPacket()

    @Serializable
    data class SetParticleColor(val color: Int?) : ServerboundPacket()

    @Serializable
    data class PlayEmote(val emoteId: Int) : ServerboundPacket()

    @Serializable
    data object StopEmote : ServerboundPacket()

    @Serializable
    data class SubscribePlayers(val players: List<String>) : ServerboundPacket()
}
