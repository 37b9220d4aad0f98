package org.melmevik.polyplus.client.network.http

import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.responses.SessionResponse

object SessionsApi {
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

}
