/*
 * Request body holding a product user id, serialized as product_user_id.
 */
package org.melmevik.polyplus.client.network.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LinkPuidRequest(
    @SerialName("product_user_id")
    val productUserId: String
)
