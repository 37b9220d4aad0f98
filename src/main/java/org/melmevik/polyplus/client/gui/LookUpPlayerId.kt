/*
 * Resolves a username to its player id through the API's resolve endpoint.
 */
package org.melmevik.polyplus.client.gui

import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.postBodyAuthorized
import org.melmevik.polyplus.client.network.http.responses.ResolvePlayersRequest
import org.melmevik.polyplus.client.network.http.responses.ResolvePlayersResponse

/**
 * Throws when the request fails. Returns null when no returned player matches the name; the match
 * ignores case, so "steve" finds "Steve".
 */
suspend fun lookUpPlayerId(name: String): String? =
    PolyPlusClient.HTTP.postBodyAuthorized<ResolvePlayersResponse>("${PolyPlusConfig.apiUrl}/players/resolve") {
        contentType(ContentType.Application.Json)
        setBody(ResolvePlayersRequest(listOf(name)))
    }.getOrThrow().players.firstOrNull { it.username.equals(name, ignoreCase = true) }?.id
