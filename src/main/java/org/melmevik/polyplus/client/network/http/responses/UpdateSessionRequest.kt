/*
 * Request body carrying an EOS session id under the JSON key eos_session_id.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateSessionRequest(
    @SerialName("eos_session_id")
    val eosSessionId: String,
)
