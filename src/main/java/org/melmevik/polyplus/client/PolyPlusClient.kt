/*
 * Sets up the client at mod start. One HTTP client is shared by every API call and by the
 * websocket. The method then registers the early-initialize handler and the integrated-server
 * start hook, and opens the websocket.
 */
package org.melmevik.polyplus.client

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.kotlinx.json.json
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import org.melmevik.oneconfig.api.event.v1.invoke.EventManager
import org.melmevik.polyplus.client.host.HostWorldManager
import org.melmevik.polyplus.client.network.websocket.PolyConnection
import org.melmevik.polyplus.client.social.EarlyInitializeEventHandler

object PolyPlusClient : ClientModInitializer {
    /**
     * CIO engine with JSON content negotiation, which setBody and body() rely on, plus WebSockets,
     * which PolyConnection needs to open its session.
     */
    val HTTP = HttpClient(CIO) {
        install(ContentNegotiation) { json() }
        install(WebSockets)
    }

    override fun onInitializeClient() {
        EventManager.register(EarlyInitializeEventHandler())
        ServerLifecycleEvents.SERVER_STARTED.register(HostWorldManager::onServerStarted)
        // Returns at once, because the connection runs in PolyConnection's own coroutine scope.
        PolyConnection.connect()
    }
}
