package org.melmevik.polyplus.client.network.http

import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.responses.SessionInvite

/**
 * Builds each endpoint from PolyPlusConfig.apiUrl when called, so a changed API URL takes effect
 * on the next request without rebuilding this object.
 */
object SessionsApi {
    // Fetches the signed-in user's incoming session invites. The request is
    // authorized, and the token is refreshed once if the server answers as
    // unauthorized.
    suspend fun incomingInvites(): Result<List<SessionInvite>> =
        PolyPlusClient.HTTP.getBodyAuthorized<List<SessionInvite>>("${PolyPlusConfig.apiUrl}/sessions/invites/incoming")

}
