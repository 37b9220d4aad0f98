/*
 * Claims a group through GroupsApi; on success it stores the returned summary and refreshes the
 * special-chat targets, and on failure it logs and emits a SocialErrors message.
 */
package org.melmevik.polyplus.client.social

import org.melmevik.polyplus.client.network.http.GroupsApi

internal suspend fun claimSpecialChatGroup(groupId: Int) {
    GroupsApi.claim(groupId).onSuccess { summary ->
        GroupsRepository.upsertGroup(summary)
        SpecialChatRepository.refreshTargets()
    }.onFailure {
        GroupsRepository.LOGGER.error("Failed to convert group $groupId into a normal chat", it)
        SocialErrors.emit("Couldn't convert this chat", it)
    }
}
