/*
 * Unblocks a player through the social API; on success it reloads the blocked list, otherwise it
 * logs the failure and emits a user-facing error.
 */
package org.melmevik.polyplus.client.social

import org.melmevik.polyplus.client.network.http.SocialApi

suspend fun unblockPlayer(player: String) {
    SocialApi.unblock(player).onSuccess {
        FriendsRepository.refreshBlocked()
    }.onFailure {
        FriendsRepository.LOGGER.error("Failed to unblock $player", it)
        SocialErrors.emit("Couldn't unblock player", it)
    }
}
