/*
 * A group as the API lists it. lastMessage and unread default to null and 0 when the JSON omits
 * them.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupSummary(
    val id: Int,
    val name: String,
    val members: List<String>,
    @SerialName("last_message")
    val lastMessage: GroupLastMessage? = null,
    val unread: Int = 0,
)
