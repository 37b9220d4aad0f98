package org.melmevik.polyplus.client.network.http

import androidx.compose.runtime.internal.StabilityInferred
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig

@StabilityInferred(parameters = 1)
object SessionsApi {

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
}
