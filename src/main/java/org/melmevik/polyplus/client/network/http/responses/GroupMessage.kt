/*
 * A group chat message. The JSON key sent_at fills sentAt, which is kept as a plain string.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupMessage(
    val id: Long,
    val sender: String,
    val content: String,
    @SerialName("sent_at") val sentAt: String,
)
