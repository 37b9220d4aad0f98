package org.melmevik.polyplus.client.network.http

import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.responses.SessionInvite

/** Authenticated session management endpoints. */
public object SessionsApi {

    /**
     * Invites [player] to the session [sessionId]. The request is retried once with a refreshed
     * token on 401, and a non-success status fails the result with a response exception.
     */
    public suspend fun invite(sessionId: String, player: String): Result<SessionInvite> =
        PolyPlusClient.HTTP.postBodyAuthorized<SessionInvite>("${PolyPlusConfig.apiUrl}/sessions/$sessionId/invites/$player")
}
