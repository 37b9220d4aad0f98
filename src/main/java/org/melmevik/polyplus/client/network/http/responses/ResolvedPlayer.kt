/*
 * Serializable pair of a player id and username, both non-null strings.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
data class ResolvedPlayer(
    val id: String,
    val username: String
)
