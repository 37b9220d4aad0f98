package org.melmevik.polyplus.client.network.http

import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.responses.CreateSessionRequest
import org.melmevik.polyplus.client.network.http.responses.SessionInvite
import org.melmevik.polyplus.client.network.http.responses.SessionResponse
import org.melmevik.polyplus.client.network.http.responses.UpdateSessionRequest

/**
 * Authenticated session management endpoints.
 *
 * Builds each endpoint from PolyPlusConfig.apiUrl when called, so a changed API URL takes effect
 * on the next request without rebuilding this object.
 */
object SessionsApi {
    /**
     * Every failure, network or status, is returned as Result.failure, never thrown to the caller.
     */
    suspend fun create(eosSessionId: String? = null): Result<SessionResponse> = runCatching {
        val response = PolyPlusClient.HTTP.requestAuthorized(
            "${PolyPlusConfig.apiUrl}/sessions",
            HttpMethod.Post,
        ) {
            createSessionBody(eosSessionId, this)
        }

        // A non-2xx status is rethrown as the matching Ktor exception so runCatching yields a
        // failed Result; without this, body<SessionResponse>() would try to parse an error
        // payload.
        if (!response.status.isSuccess()) {
            val body = response.bodyAsText()
            // 5xx maps to ServerResponseException, 4xx to ClientRequestException, and anything
            // else (such as 3xx) to plain ResponseException.
            throw when {
                response.status.value >= 500 -> ServerResponseException(response, body)
                response.status.value >= 400 -> ClientRequestException(response, body)
                else -> ResponseException(response, body)
            }
        }

        response.body<SessionResponse>()
    }

    /**
     * PATCH `/sessions/{sessionId}` with `eosSessionId` — update the EOS session identifier of a session.
     *
     * @param sessionId Target session id.
     * @param eosSessionId EOS session identifier to set.
     * @return The [SessionResponse], or a failure.
     */
    suspend fun updateEosSessionId(
        sessionId: String,
        eosSessionId: String,
    ): Result<SessionResponse> = runCatching {
        val client = PolyPlusClient.HTTP
        val url = PolyPlusConfig.apiUrl + "/sessions/" + sessionId

        fun builder(validToken: String) = HttpRequestBuilder().apply {
            bearerAuth(validToken)
            url(url)
            method = HttpMethod.Patch
            patchEosSessionIdBody(eosSessionId, this)
        }

        var response = HttpStatement(builder(PolyAuthorization.current()), client).execute()

        // Retry once with a refreshed token
        if (response.status == HttpStatusCode.Unauthorized) {
            response = HttpStatement(builder(PolyAuthorization.refresh()), client).execute()
        }
        if (!response.status.isSuccess()) {
            val body = response.bodyAsText()
            throw when {
                response.status.value >= 500 -> ServerResponseException(response, body)
                response.status.value >= 400 -> ClientRequestException(response, body)
                else -> ResponseException(response, body)
            }
        }

        response.body<SessionResponse>()
    }

    /**
     * Closes the session with the given id with an authorized DELETE request.
     * Any failure is returned as a failed [Result].
     */
    suspend fun close(sessionId: String): Result<Unit> {
        // runCatching also catches CancellationException, so a cancelled caller gets a failed
        // Result instead of cancellation propagating.
        return runCatching {
            // The session id is inserted into the path unencoded.
            PolyPlusClient.HTTP.deleteAuthorized("${PolyPlusConfig.apiUrl}/sessions/$sessionId")
        }
    }

    /**
     * Invites [player] to the session [sessionId]. The request is retried once with a refreshed
     * token on 401, and a non-success status fails the result with a response exception.
     */
    suspend fun invite(sessionId: String, player: String): Result<SessionInvite> =
        PolyPlusClient.HTTP.postBodyAuthorized<SessionInvite>("${PolyPlusConfig.apiUrl}/sessions/$sessionId/invites/$player")

    // Fetches the signed-in user's incoming session invites. The request is
    // authorized, and the token is refreshed once if the server answers as
    // unauthorized.
    suspend fun incomingInvites(): Result<List<SessionInvite>> =
        PolyPlusClient.HTTP.getBodyAuthorized<List<SessionInvite>>("${PolyPlusConfig.apiUrl}/sessions/invites/incoming")

    // Session requests; accepting an invite retries once with a refreshed authorization token
    // when the server answers Unauthorized.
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

    // Builders for the JSON request bodies that create an EOS session and update its id.
    /**
     * Sets the JSON content type before the body so Ktor's content negotiation serializes the
     * CreateSessionRequest as JSON; both builders mutate the caller's request builder and return
     * nothing.
     */
    private fun createSessionBody(eosSessionId: String?, requestBuilder: HttpRequestBuilder) {
        requestBuilder.contentType(ContentType.Application.Json)
        requestBuilder.setBody(CreateSessionRequest(eosSessionId))
    }

    /**
     * Same JSON setup as session creation, but wraps the id in UpdateSessionRequest instead.
     */
    private fun patchEosSessionIdBody(eosSessionId: String, requestBuilder: HttpRequestBuilder) {
        requestBuilder.contentType(ContentType.Application.Json)
        requestBuilder.setBody(UpdateSessionRequest(eosSessionId))
    }
}
