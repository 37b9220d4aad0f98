/*
 * Serializable request body with one optional session id, written under the key eos_session_id and
 * null when not given.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateSessionRequest(
    @SerialName("eos_session_id")
    val eosSessionId: String? = null,
)
