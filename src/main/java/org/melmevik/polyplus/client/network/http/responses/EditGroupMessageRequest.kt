/*
 * Serializable request body holding one required content string, which has no default value.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
data class EditGroupMessageRequest(val content: String)
