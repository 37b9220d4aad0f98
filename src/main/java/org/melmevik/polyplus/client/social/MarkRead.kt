/*
 * Marks a group read up to a message on the server, then calls refreshGroups; failures are only
 * logged.
 */
package org.melmevik.polyplus.client.social

import org.melmevik.polyplus.client.network.http.GroupsApi

internal suspend fun markRead(groupId: Int, messageId: Long) {
    GroupsApi.markRead(groupId, messageId).onSuccess {
        GroupsRepository.refreshGroups()
    }.onFailure {
        GroupsRepository.LOGGER.error("Failed to mark group $groupId read up to $messageId", it)
    }
}
