/*
 * Keeps the client's group list and each group's loaded messages as state flows for the UI to
 * observe. refreshGroups replaces the whole list from GroupsApi. Websocket packets for received,
 * edited and deleted messages pass through appendOrReplace and removeMessage, and a group's
 * message flow is created on first use. Every change goes through MutableStateFlow.update, so
 * concurrent changes to one flow retry rather than overwrite each other.
 */
package org.melmevik.polyplus.client.social

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.polyplus.client.network.http.GroupsApi
import org.melmevik.polyplus.client.network.http.responses.GroupMessage
import org.melmevik.polyplus.client.network.http.responses.GroupSummary
import org.melmevik.polyplus.client.network.websocket.ClientboundPacket

object GroupsRepository {
    val LOGGER: Logger = LogManager.getLogger("polyplus/groups")

    val groups = MutableStateFlow<List<GroupSummary>>(emptyList())
    /** The loaded messages of each group, in ascending id order. */
    val messagesByGroup = ConcurrentHashMap<Int, MutableStateFlow<List<GroupMessage>>>()

    fun upsertGroup(summary: GroupSummary) {
        // Drops any summary with the same id and appends the new one, so an updated group moves to
        // the end of the list.
        groups.update { list -> list.filterNot { it.id == summary.id } + summary }
    }

    fun appendOrReplace(groupId: Int, message: GroupMessage) {
        // Replacing by id and then sorting keeps ascending order when an edit or an older message
        // arrives late; e.g. ids [1, 3] plus 2 give [1, 2, 3].
        messages(groupId).update { list -> (list.filterNot { it.id == message.id } + message).sortedBy { it.id } }
    }

    fun removeMessage(groupId: Int, messageId: Long) {
        messages(groupId).update { list -> list.filterNot { it.id == messageId } }
    }

    suspend fun refreshGroups() {
        GroupsApi.groups().onSuccess { groups.value = it }.onFailure { LOGGER.error("Failed to load groups", it) }
    }

    fun onMessageReceived(packet: ClientboundPacket.GroupMessageReceived) = appendOrReplace(packet.groupId, packet.message)

    fun onMessageEdited(packet: ClientboundPacket.GroupMessageEdited) = appendOrReplace(packet.groupId, packet.message)

    fun onMessageDeleted(packet: ClientboundPacket.GroupMessageDeleted) = removeMessage(packet.groupId, packet.messageId)

    private fun messages(groupId: Int) = messagesByGroup.getOrPut(groupId) { MutableStateFlow(emptyList()) }
}
