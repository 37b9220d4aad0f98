/*
 * Checks SessionsApi against the shared test API server. A second signed-in player calls the HTTP
 * routes directly to see the invitee's side. The second test starts a fresh, empty server whose
 * token map knows nothing of the client's current token. The client is pointed at that server, and
 * its calls must still succeed.
 */
package org.melmevik.polyplus.client

import io.ktor.client.plugins.*
import io.ktor.http.HttpMethod.Companion.Get
import io.ktor.http.HttpMethod.Companion.Post
import kotlin.test.*
import kotlinx.coroutines.*
import org.junit.jupiter.api.Test
import org.melmevik.polyplus.client.network.http.*
import org.melmevik.polyplus.client.network.http.responses.*
import org.melmevik.polyplus.stubs.*

class SessionsTest {
    @Test
    fun `sessions are created, updated, shared by invite and closed`() = runBlocking {
        val other = TestApi.player("Host")
        val session = SessionsApi.create("eos-1").getOrThrow()
        assertEquals("eos-2", SessionsApi.updateEosSessionId(session.id, "eos-2").getOrThrow().eosSessionId)
        val invite = SessionsApi.invite(session.id, other.id).getOrThrow()
        // The invitee sees the invite, and closing the session must remove it.
        assertEquals(listOf(invite), other.call<List<SessionInvite>>(Get, "/sessions/invites/incoming"))
        SessionsApi.close(session.id).getOrThrow()
        assertEquals(emptyList(), other.call<List<SessionInvite>>(Get, "/sessions/invites/incoming"))

        val theirs = other.call<SessionResponse>(Post, "/sessions", CreateSessionRequest())
        // Two invites from the other player's session to the local player: the first is accepted,
        // the second declined.
        val invites = List(2) { other.call<SessionInvite>(Post, "/sessions/${theirs.id}/invites/${TestApi.me}") }
        assertEquals(invites, SessionsApi.incomingInvites().getOrThrow())
        SessionsApi.acceptInvite(invites[0].id).getOrThrow()
        SessionsApi.declineInvite(invites[1].id).getOrThrow()
        assertEquals(emptyList(), SessionsApi.incomingInvites().getOrThrow())
    }

    @Test
    fun `a refused token is refreshed once, and an error status fails the call`() {
        val port = freePort()
        val fresh = ApiServer(port).start()
        withApiAt(port) {
            assertEquals(emptyList(), SessionsApi.incomingInvites().getOrThrow())
            // No session has this id, so the call must fail with ClientRequestException carrying
            // the 404 status.
            val failure = SessionsApi.close("missing").exceptionOrNull()
            assertIs<ClientRequestException>(failure)
            assertEquals(404, failure.response.status.value)
        }
        // Stopped after withApiAt has set the address back to the shared server.
        fresh.stop()
    }
}
