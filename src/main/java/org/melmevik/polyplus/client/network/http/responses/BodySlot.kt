package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
enum class BodySlot(val serializedName: String) {
    Hat("hat"),
    Cape("cape"),
    /** A slot this client doesn't know; nothing can be equipped there. */
    Unknown("unknown");

    companion object {
        /**
         * Every slot except Unknown can be equipped.
         */
        fun isEquippableSlot(slot: BodySlot) = slot != Unknown
    }
}
