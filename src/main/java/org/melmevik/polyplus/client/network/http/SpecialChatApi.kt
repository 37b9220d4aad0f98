/*
 * Fetches the special-chat status from the configured API using a bearer token. A 401 triggers
 * exactly one retry with a refreshed token. Any other non-success status is turned into a Ktor
 * response exception, which runCatching returns as a failed Result.
 */
package org.melmevik.polyplus.client.network.http

import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.responses.SpecialChatStatus

object SpecialChatApi {
    /**
     * Errors from the network, from decoding or from status checks come back as Result failures
     * instead of being thrown.
     */
    suspend fun status(): Result<SpecialChatStatus> = runCatching {
        val url = "${PolyPlusConfig.apiUrl}/special-chat"
        val statement = PolyPlusClient.HTTP.prepareGet(url) {
            bearerAuth(PolyAuthorization.current())
        }
        val response = statement.execute()
        // A rejected token is refreshed and the request is sent once more.
        if (response.status == HttpStatusCode.Unauthorized) {
            val retry = PolyPlusClient.HTTP.prepareGet(url) {
                bearerAuth(PolyAuthorization.refresh())
            }.execute()
            if (!retry.status.isSuccess()) throwForStatus(retry)
            // Returning from the lambda here keeps the rejected first response from reaching the
            // success check and decoding below.
            return@runCatching retry.body<SpecialChatStatus>()
        }
        if (!response.status.isSuccess()) throwForStatus(response)
        response.body<SpecialChatStatus>()
    }

    /**
     * Returns Nothing, so a call ends its branch. For example, 503 becomes
     * ServerResponseException, 404 becomes ClientRequestException, and any other status becomes a
     * plain ResponseException.
     */
    internal suspend fun throwForStatus(response: HttpResponse): Nothing {
        val body = response.bodyAsText()
        throw when {
            response.status.value >= 500 -> ServerResponseException(response, body)
            response.status.value >= 400 -> ClientRequestException(response, body)
            else -> ResponseException(response, body)
        }
    }
}
