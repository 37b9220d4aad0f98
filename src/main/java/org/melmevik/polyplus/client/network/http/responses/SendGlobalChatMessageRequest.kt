/*
 * Serializable request body that carries only the text content of a global chat message.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
data class SendGlobalChatMessageRequest(
    val content: String
)
