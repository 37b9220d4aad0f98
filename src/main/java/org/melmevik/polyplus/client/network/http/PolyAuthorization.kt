/*
 * Gets and caches the bearer token the API requires. current reuses the cached token and fetches
 * one only when none is held, while refresh always posts the game session's uuid and username and
 * stores the token it receives.
 */
package org.melmevik.polyplus.client.network.http

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import net.minecraft.class_310
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig

@Serializable
internal data class AuthRequest(val uuid: String, val username: String)

@Serializable
internal data class AuthResponse(val token: String)

object PolyAuthorization {
    @Volatile
    private var token: String? = null

    suspend fun current(): String = token ?: refresh()

    suspend fun refresh(): String {
        val session = class_310.method_1551().method_1548()
        // A plain post with no bearer header. The token is stored only after a successful status
        // check and decode.
        return PolyPlusClient.HTTP.post("${PolyPlusConfig.apiUrl}/auth") {
            contentType(ContentType.Application.Json)
            setBody(AuthRequest(session.method_44717().toString(), session.method_1676()))
        }.throwIfFailed().body<AuthResponse>().token.also { token = it }
    }
}
