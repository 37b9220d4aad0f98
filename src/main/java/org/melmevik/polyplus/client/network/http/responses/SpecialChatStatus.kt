package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

/** [targets] are the ids of the groups that are still special chats for the player. */
@Serializable
data class SpecialChatStatus(val targets: List<Int>)
