/*
 * Holds the group ids the server lists as special chats. A successful refresh replaces them, while
 * a failed one only logs and keeps the old list.
 */
package org.melmevik.polyplus.client.social

import kotlinx.coroutines.flow.MutableStateFlow
import org.melmevik.polyplus.client.network.http.SpecialChatApi

object SpecialChatRepository {
    val targets = MutableStateFlow<List<Int>>(emptyList())

    suspend fun refreshTargets() {
        SpecialChatApi.status().onSuccess { targets.value = it.targets }
            .onFailure { GroupsRepository.LOGGER.error("Failed to load special chats", it) }
    }
}
