package org.melmevik.polyplus.client.network.http

import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.http.HttpStatusCode
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig

object SessionsApi {

    // Declines a session invite and retries once with a refreshed authorization token
    // when the server answers Unauthorized.
    suspend fun declineInvite(inviteId: Int): Result<Unit> = runCatching {
        val token = PolyAuthorization.current()
        val response = PolyPlusClient.HTTP.post("${PolyPlusConfig.apiUrl}/sessions/invites/$inviteId/decline") {
            bearerAuth(token)
        }
        // Only Unauthorized triggers a retry, and only once. Any other status still yields
        // success, because runCatching reports only thrown exceptions as failures.
        if (response.status == HttpStatusCode.Unauthorized) {
            val refreshed = PolyAuthorization.refresh()
            // This repeats the first request with the refreshed token; its response status is not
            // checked.
            PolyPlusClient.HTTP.post("${PolyPlusConfig.apiUrl}/sessions/invites/$inviteId/decline") {
                bearerAuth(refreshed)
            }
        }
    }

}
