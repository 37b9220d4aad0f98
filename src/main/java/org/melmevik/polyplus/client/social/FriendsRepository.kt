/*
 * Holds the friends, requests and blocked lists as state flows for collectors. Each list is
 * replaced whole by its refresh method from the social API results.
 */
package org.melmevik.polyplus.client.social

import kotlinx.coroutines.flow.MutableStateFlow
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.polyplus.client.network.http.SocialApi
import org.melmevik.polyplus.client.network.http.responses.BlockedPlayer
import org.melmevik.polyplus.client.network.http.responses.Friend

object FriendsRepository {
    val LOGGER: Logger = LogManager.getLogger("polyplus/friends")

    /**
     * Empty until the first successful refresh.
     */
    val friends = MutableStateFlow<List<Friend>>(emptyList())
    val requests = MutableStateFlow<List<Friend>>(emptyList())
    val blocked = MutableStateFlow<List<BlockedPlayer>>(emptyList())

    suspend fun sendRequest(playerId: String) = sendFriendRequest(playerId)

    suspend fun refreshFriends() = refresh("friends", friends) { SocialApi.friends() }

    suspend fun refreshRequests() = refresh("friend requests", requests) { SocialApi.requests() }

    suspend fun refreshBlocked() = refresh("blocked players", blocked) { SocialApi.blocked() }

    private suspend fun <T> refresh(what: String, flow: MutableStateFlow<T>, fetch: suspend () -> Result<T>) {
        // On failure the error is logged, nothing is thrown, and the flow keeps its previous list.
        fetch().onSuccess { flow.value = it }.onFailure { LOGGER.error("Failed to load $what", it) }
    }
}
