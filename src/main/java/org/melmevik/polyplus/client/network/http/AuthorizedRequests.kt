/*
 * Helpers that add the API bearer token to Ktor requests, retry once with a fresh token on 401,
 * and check the status before returning. The body variants wrap every failure in a Result, while
 * deleteAuthorized throws.
 */
package org.melmevik.polyplus.client.network.http

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

/** Sends with the current token, and once more with a refreshed one when the server answers 401. */
suspend fun HttpClient.requestAuthorized(
    url: String,
    method: HttpMethod,
    block: HttpRequestBuilder.() -> Unit = {},
): HttpResponse {
    suspend fun send(token: String) = request(url) {
        // Method and token are set before block, so block adds headers and a body on top of them.
        this.method = method
        bearerAuth(token)
        block()
    }
    val response = send(PolyAuthorization.current())
    // Only one retry: if the refreshed token is also refused, that second 401 response is returned
    // as is.
    return if (response.status == HttpStatusCode.Unauthorized) send(PolyAuthorization.refresh()) else response
}

internal suspend fun HttpResponse.throwIfFailed(): HttpResponse {
    // Non-success responses go to SpecialChatApi.throwForStatus. Successful ones come back
    // unchanged for chaining.
    if (!status.isSuccess()) SpecialChatApi.throwForStatus(this)
    return this
}

/**
 * Reified so body<T>() knows the target type. Network, status and decoding failures all end up in
 * the Result.
 */
internal suspend inline fun <reified T> HttpClient.getBodyAuthorized(url: String): Result<T> = runCatching {
    requestAuthorized(url, HttpMethod.Get).throwIfFailed().body<T>()
}

internal suspend inline fun <reified T> HttpClient.postBodyAuthorized(
    url: String,
    noinline block: HttpRequestBuilder.() -> Unit = {},
): Result<T> = runCatching {
    requestAuthorized(url, HttpMethod.Post, block).throwIfFailed().body<T>()
}

suspend fun HttpClient.deleteAuthorized(url: String) {
    requestAuthorized(url, HttpMethod.Delete).throwIfFailed()
}
