/*
 * Holds a list of player id strings as a kotlinx.serialization data class.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
data class ResolvePlayersRequest(
    val ids: List<String>
)
