/*
 * Serializable record of a player string and its since string.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
data class BlockedPlayer(
    val player: String,
    val since: String,
)
