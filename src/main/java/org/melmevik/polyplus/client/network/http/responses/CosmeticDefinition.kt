package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** [model] names the asset a model cosmetic renders; [slimVariant] is its id for slim skins. */
@Serializable
data class CosmeticDefinition(
    val id: Int,
    val name: String,
    val type: CosmeticType,
    val slots: List<BodySlot> = emptyList(),
    val model: String? = null,
    @SerialName("slim_variant")
    val slimVariant: Int? = null,
) {
    /**
     * The first listed slot; null when slots is empty, as it is by default.
     */
    fun preferredSlot(): BodySlot? = slots.firstOrNull()

    /**
     * Always false when slots is empty.
     */
    fun allowsSlot(slot: BodySlot) = slot in slots
}
