package org.melmevik.polyplus.client.network.http

import androidx.compose.runtime.internal.StabilityInferred
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import org.melmevik.polyplus.client.network.http.responses.CreateSessionRequest
import org.melmevik.polyplus.client.network.http.responses.UpdateSessionRequest

// Builders for the JSON request bodies that create an EOS session and update its id.
@StabilityInferred(parameters = 1)
class SessionsApi {

    /**
     * Sets the JSON content type before the body so Ktor's content negotiation serializes the
     * CreateSessionRequest as JSON; both builders mutate the caller's request builder and return
     * nothing.
     */
    private fun createSessionBodyAuthorized(eosSessionId: String, requestBuilder: HttpRequestBuilder) {
        requestBuilder.contentType(ContentType.Application.Json)
        requestBuilder.setBody(CreateSessionRequest(eosSessionId))
    }

    /**
     * Same JSON setup as session creation, but wraps the id in UpdateSessionRequest instead.
     */
    private fun updateEosSessionIdBodyAuthorized(eosSessionId: String, requestBuilder: HttpRequestBuilder) {
        requestBuilder.contentType(ContentType.Application.Json)
        requestBuilder.setBody(UpdateSessionRequest(eosSessionId))
    }
}
