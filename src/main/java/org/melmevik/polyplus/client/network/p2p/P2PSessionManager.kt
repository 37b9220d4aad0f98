package org.melmevik.polyplus.client.network.p2p

import org.melmevik.polyplus.client.network.eos.EosConstants
import org.melmevik.polyplus.client.network.eos.EosSdkBridge
import org.melmevik.polyplus.client.network.http.SessionsApi
import org.melmevik.polyplus.client.network.http.responses.SessionResponse
import org.melmevik.polyplus.client.resourcepack.P2PPackTransport

object P2PSessionManager {
    /**
     * Built on first use, so the EOS bridge is created only once a session is needed.
     */
    internal val bridge by lazy { EosSdkBridge(EosConstants) }

    /**
     * Creates the EOS session (relay-only with [privateRelay]) and registers it with the API; with
     * [autoShareResourcePack] peers' pack requests are answered.
     */
    suspend fun beginHostingSession(privateRelay: Boolean, autoShareResourcePack: Boolean): Result<SessionResponse> =
        runCatching {
            // Each step must succeed before the next. A failure ends the call with that error, and
            // the pack is served only after the session is registered.
            bridge.login().getOrThrow()
            val eosSessionId = bridge.createSession(relayOnly = privateRelay).getOrThrow()
            val session = SessionsApi.create(eosSessionId).getOrThrow()
            if (autoShareResourcePack) P2PPackTransport.serve(bridge)
            session
        }
}
