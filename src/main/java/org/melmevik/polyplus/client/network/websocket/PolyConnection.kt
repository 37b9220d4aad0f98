/*
 * Keeps one websocket open to the API on an IO coroutine scope and holds it in session while
 * frames are read, so sendPacket can write to it from any thread. connect authenticates with the
 * current token, reads text frames until the socket closes, then clears session. sendPacket fails
 * while session is null.
 */
package org.melmevik.polyplus.client.network.websocket

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.client.request.bearerAuth
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.apache.logging.log4j.LogManager
import org.melmevik.oneconfig.api.event.v1.invoke.EventManager
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.PolyAuthorization
import org.melmevik.polyplus.events.WebSocketMessage

/** The websocket to the API: packets are JSON text frames, and each received one is posted as a [WebSocketMessage]. */
object PolyConnection {
    private val LOGGER = LogManager.getLogger("polyplus/websocket")
    /**
     * SupervisorJob keeps one failed connection from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var session: DefaultClientWebSocketSession? = null

    fun connect(): Job = scope.launch {
        runCatching {
            val token = PolyAuthorization.current()
            val ws = PolyPlusClient.HTTP.webSocketSession(PolyPlusConfig.apiUrl.replaceFirst("http", "ws") + "/ws") { bearerAuth(token) }
            session = ws
            try {
                for (frame in ws.incoming) {
                    if (frame !is Frame.Text) continue
                    // A frame that fails to decode or handle is logged and skipped, and the loop
                    // keeps reading.
                    runCatching { EventManager.post(WebSocketMessage(Json.decodeFromString(frame.readText()))) }
                        .onFailure { LOGGER.warn("Failed to handle a received packet", it) }
                }
            } finally {
                // Runs however the loop ends, so a closed socket is not left in session.
                session = null
            }
        }.onFailure { LOGGER.error("Websocket connection failed", it) }
    }

    /** Returns once the frame is written, so the server has it before the caller's next request. */
    fun sendPacket(packet: ServerboundPacket): Result<Unit> = runCatching {
        val ws = checkNotNull(session) { "Not connected" }
        // Blocks the calling thread until the frame is sent and flushed.
        runBlocking {
            ws.send(Frame.Text(Json.encodeToString(packet)))
            ws.flush()
        }
    }
}
