/*
 * Deletes a message on the server and removes the local copy only if that succeeds; failures are
 * only logged.
 */
package org.melmevik.polyplus.client.social

import org.melmevik.polyplus.client.network.http.GroupsApi

internal suspend fun deleteMessage(groupId: Int, messageId: Long) {
    GroupsApi.deleteMessage(groupId, messageId).onSuccess {
        GroupsRepository.removeMessage(groupId, messageId)
    }.onFailure {
        GroupsRepository.LOGGER.error("Failed to delete message $messageId in group $groupId", it)
    }
}
