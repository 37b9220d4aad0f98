/*
 * Serializable wrapper around a list of ResolvedPlayer entries, each pairing id with username.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
data class ResolvePlayersResponse(
    val players: List<ResolvedPlayer>
)
