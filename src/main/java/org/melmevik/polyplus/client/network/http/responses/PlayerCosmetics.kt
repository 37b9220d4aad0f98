package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The catalogue's [definitions], the ids the player [owned], and what they wear. */
@Serializable
data class PlayerCosmetics(
    val definitions: List<CosmeticDefinition>,
    val owned: List<Int>,
    val equipped: EquippedCosmetics,
    @SerialName("particle_color")
    val particleColor: Int? = null,
)
