/*
 * The API's session record. eosSessionId, read from eos_session_id, may be absent.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionResponse(
    val id: String,
    @SerialName("eos_session_id")
    val eosSessionId: String? = null,
)
