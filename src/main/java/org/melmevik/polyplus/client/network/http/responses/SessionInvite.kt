/*
 * A session invite: its id, the session, and who sent it.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
data class SessionInvite(
    val id: Int,
    val session: String,
    val from: String,
)
