/*
 * Serializable request body for a group message, holding its text content and an optional
 * idempotency key that is null unless the caller supplies one.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SendGroupMessageRequest(
    val content: String,
    @SerialName(value = "idempotency_key")
    val idempotencyKey: String? = null,
)
