/*
 * Edits a message on the server and merges the version the server returns into the cached group
 * messages; failures are only logged.
 */
package org.melmevik.polyplus.client.social

import org.melmevik.polyplus.client.network.http.GroupsApi

internal suspend fun editMessage(groupId: Int, messageId: Long, content: String) {
    GroupsApi.editMessage(groupId, messageId, content).onSuccess { msg ->
        GroupsRepository.appendOrReplace(groupId, msg)
    }.onFailure {
        GroupsRepository.LOGGER.error("Failed to edit message $messageId in group $groupId", it)
    }
}
