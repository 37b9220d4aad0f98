package org.melmevik.polyplus.client.social

import org.melmevik.polyplus.client.network.http.SocialApi

/**
 * Sends a request to the named player; on success, pending requests are reloaded, and a failure is
 * logged and reported rather than thrown.
 */
suspend fun sendFriendRequest(
    player: String
) {
    SocialApi.sendRequest(player).onSuccess {
        FriendsRepository.refreshRequests()
        // No request returned: the friends list may have changed as well
        if (it == null) {
            FriendsRepository.refreshFriends()
        }
    }.onFailure {
        FriendsRepository.LOGGER.error("Failed to send friend request to $player", it)
        SocialErrors.emit("Couldn't send friend request", it)
    }
}
