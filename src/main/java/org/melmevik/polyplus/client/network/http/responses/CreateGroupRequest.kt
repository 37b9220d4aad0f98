/*
 * Serializable group name plus members, a list that defaults to empty.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
data class CreateGroupRequest(
    val name: String,
    val members: List<String> = emptyList(),
)
