/*
 * Slot-to-id map. ids() merges an id worn in two slots into one entry.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
data class EquippedCosmetics(val equipped: Map<BodySlot, Int> = emptyMap()) {
    fun ids() = equipped.values.toSet()
}
