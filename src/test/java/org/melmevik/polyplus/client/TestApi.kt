/*
 * Test scaffolding shared by every client test. It provides one test API server per JVM, the mod
 * initialized against it, and helpers for free ports, waiting, switching the API address and
 * making other players' HTTP calls. The address is chosen through the polyplus.apiUrl system
 * property, which the TestApi initializer sets and withApiAt swaps and restores.
 */
package org.melmevik.polyplus.client

import io.ktor.client.call.*
import io.ktor.client.request.*
import io.ktor.http.*
import java.net.*
import java.util.*
import kotlinx.coroutines.*
import org.melmevik.polyplus.client.network.http.*
import org.melmevik.polyplus.client.network.websocket.*
import org.melmevik.polyplus.client.utils.*
import org.melmevik.polyplus.stubs.*

fun freePort() = ServerSocket(0).use { it.localPort }

/** Retries [check] for up to five seconds, for what arrives over the websocket. */
fun eventually(check: () -> Unit) {
    // Up to 100 tries, 50 ms apart, with failures swallowed. The final call runs outside
    // runCatching so its assertion error reaches the test.
    repeat(100) { if (runCatching(check).isSuccess) return else Thread.sleep(50) }
    check()
}

/** Points the client at [port] while [block] runs. */
fun <T> withApiAt(port: Int, block: suspend () -> T): T {
    // Kept so the previous address is restored in finally, even when block throws.
    val apiUrl = PolyPlusConfig.apiUrl
    System.setProperty("polyplus.apiUrl", "http://localhost:$port")
    try {
        return runBlocking { block() }
    } finally {
        System.setProperty("polyplus.apiUrl", apiUrl)
    }
}

/** One API stand-in for every test, and the mod started against it as Fabric would. */
object TestApi {
    private val port = freePort()
    val server = ApiServer(port).start()
    val me = ClientPlatform.localPlayerUuid().toString()
    val account get() = server.users.getValue(me)
    val self get() = Player(me, runBlocking { PolyAuthorization.current() })

    init {
        System.setProperty("polyplus.apiUrl", "http://localhost:$port")
        // Initialized only after the property is set, so the mod starts against this server.
        PolyPlusClient.onInitializeClient()
        // Retries a StopEmote until the websocket accepts it, so no test starts before the
        // connection is up.
        runBlocking { while (PolyConnection.sendPacket(ServerboundPacket.StopEmote).isFailure) delay(20) }
    }

    /** Signs in another player. */
    fun player(name: String): Player {
        val id = UUID.randomUUID().toString()
        // /auth is called with an empty bearer token, and the token it returns is used for this
        // player's calls.
        return Player(id, Player(id, "").call<AuthResponse>(HttpMethod.Post, "/auth", AuthRequest(id, name)).token)
    }
}

class Player(val id: String, val token: String) {
    /**
     * Blocks the calling thread. The reified T lets Ktor decode the body to the requested type,
     * and the JSON content type is set only when a body is sent.
     */
    inline fun <reified T> call(method: HttpMethod, path: String, body: Any? = null): T = runBlocking {
        PolyPlusClient.HTTP.request(PolyPlusConfig.apiUrl + path) {
            this.method = method
            bearerAuth(token)
            body?.let {
                contentType(ContentType.Application.Json)
                setBody(it)
            }
        }.body<T>()
    }
}
