package org.melmevik.polyplus.client.network.http

import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.responses.SessionResponse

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

}
