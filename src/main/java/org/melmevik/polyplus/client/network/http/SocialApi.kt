/*
 * Authorized calls for sending friend requests, unblocking, and loading the friends, requests and
 * blocked lists, each returning a Result. friendsUrl is rebuilt from the current apiUrl on every
 * use.
 */
package org.melmevik.polyplus.client.network.http

import io.ktor.client.call.body
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.responses.BlockedPlayer
import org.melmevik.polyplus.client.network.http.responses.Friend

object SocialApi {
    private val friendsUrl get() = "${PolyPlusConfig.apiUrl}/friends"

    /** The pending request, or null when [player] had already asked and the two are now friends. */
    suspend fun sendRequest(player: String): Result<Friend?> = runCatching {
        val response = PolyPlusClient.HTTP.requestAuthorized("$friendsUrl/requests/$player", HttpMethod.Post).throwIfFailed()
        // A 204 No Content has no body, so it maps to null. Any other success status is decoded as
        // the Friend.
        if (response.status == HttpStatusCode.NoContent) null else response.body<Friend>()
    }

    suspend fun unblock(player: String): Result<Unit> = runCatching {
        // deleteAuthorized throws on failure, and runCatching turns that into a failed Result.
        PolyPlusClient.HTTP.deleteAuthorized("$friendsUrl/blocked/$player")
    }

    suspend fun friends(): Result<List<Friend>> = PolyPlusClient.HTTP.getBodyAuthorized(friendsUrl)

    suspend fun requests(): Result<List<Friend>> = PolyPlusClient.HTTP.getBodyAuthorized("$friendsUrl/requests")

    suspend fun blocked(): Result<List<BlockedPlayer>> = PolyPlusClient.HTTP.getBodyAuthorized("$friendsUrl/blocked")
}
