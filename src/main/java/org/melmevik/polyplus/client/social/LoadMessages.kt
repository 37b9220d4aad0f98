/*
 * Loads a page of messages into the group's state flow and creates that flow on first use.
 */
package org.melmevik.polyplus.client.social

import kotlinx.coroutines.flow.MutableStateFlow
import org.melmevik.polyplus.client.network.http.GroupsApi

internal suspend fun loadMessages(
    groupId: Int,
    before: Long? = null,
    limit: Long? = null,
) {
    GroupsApi.messages(groupId, before, limit).onSuccess { page ->
        val flow = GroupsRepository.messagesByGroup.getOrPut(groupId) { MutableStateFlow(emptyList()) }
        // Without before, the page replaces the cache; with it, page ids 3,4 and cached ids 4,5
        // give 3,4,5, keeping the page's copy of 4.
        flow.value = if (before == null) {
            page.sortedBy { it.id }
        } else {
            (page + flow.value).distinctBy { it.id }.sortedBy { it.id }
        }
    }.onFailure {
        GroupsRepository.LOGGER.error("Failed to load messages for group $groupId", it)
    }
}
