/*
 * Group chat events pushed by the server over the websocket. New and edited messages carry the
 * full GroupMessage, while deletions carry only the group id and message id.
 */
package org.melmevik.polyplus.client.network.websocket

import kotlinx.serialization.Serializable
import org.melmevik.polyplus.client.network.http.responses.GroupMessage

@Serializable
sealed class ClientboundPacket {
    @Serializable
    data class GroupMessageReceived(val groupId: Int, val message: GroupMessage) : ClientboundPacket()

    @Serializable
    data class GroupMessageEdited(val groupId: Int, val message: GroupMessage) : ClientboundPacket()

    @Serializable
    data class GroupMessageDeleted(val groupId: Int, val messageId: Long) : ClientboundPacket()
}
