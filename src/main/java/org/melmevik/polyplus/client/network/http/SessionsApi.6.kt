package org.melmevik.polyplus.client.network.http

import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig

// Session requests; accepting an invite retries once with a refreshed authorization token
// when the server answers Unauthorized.
object SessionsApi {

    /** Accepts session invite [inviteId]. */
    suspend fun acceptInvite(inviteId: Int): Result<Unit> = runCatching {
        // Built once so both attempts post to the same endpoint.
        val url = "${PolyPlusConfig.apiUrl}/sessions/invites/$inviteId/accept"
        val client = PolyPlusClient.HTTP

        // attempt with current token; on 401, refresh credentials and retry once
        val response = client.post {
            bearerAuth(PolyAuthorization.current())
            url(url)
        }

        // Only Unauthorized triggers the second request; any other status, errors included, ends
        // the call after one attempt.
        if (response.status == HttpStatusCode.Unauthorized) {
            client.post {
                // A fresh token is fetched only after the server rejects the current one, so the
                // common path costs a single request.
                bearerAuth(PolyAuthorization.refresh())
                url(url)
            }
        }
    }
}
