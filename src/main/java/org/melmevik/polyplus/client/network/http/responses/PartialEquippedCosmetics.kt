package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

/** The slots to change; a null id clears its slot. */
@Serializable
data class PartialEquippedCosmetics(val equipped: Map<BodySlot, Int?>)
