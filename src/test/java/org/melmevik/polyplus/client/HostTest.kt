/*
 * Runs world hosting and peer-to-peer pack sharing end to end, using the Minecraft client, the
 * in-process EOS bridge and the shared test API server. Each test first writes a world folder
 * under saves/ holding a random 64 KiB resources.zip. ClientPlatform.hostedWorldPackPath resolves
 * that same file for the running world.
 */
package org.melmevik.polyplus.client

import java.nio.*
import java.nio.file.*
import kotlin.io.path.*
import java.security.*
import java.util.concurrent.*
import kotlin.random.*
import kotlin.test.*
import kotlinx.coroutines.*
import net.minecraft.*
import org.junit.jupiter.api.*
import org.melmevik.polyplus.client.host.*
import org.melmevik.polyplus.client.network.eos.*
import org.melmevik.polyplus.client.network.p2p.*
import org.melmevik.polyplus.client.resourcepack.*

class HostTest {
    private val api = TestApi.server
    private val mc = class_310.method_1551()

    private fun world(name: String): ByteArray {
        val pack = Random.nextBytes(64 * 1024)
        Path.of("saves", name).createDirectories().resolve("resources.zip").writeBytes(pack)
        return pack
    }

    // By default a hosting failure is rethrown, so it fails the test.
    private suspend fun host(name: String, onHosted: (String) -> Unit, onFailure: (Throwable) -> Unit = { throw it }) =
        HostWorldManager.hostViaP2PSession(true, true, mc, onFailure, class_1934.field_9220, true,
            HostWorldManager.HostWorldEntry(name, name), onHosted, class_437())

    @Test
    fun `hosting opens the world to LAN under a registered session, and fails without the API`() = runBlocking {
        world("hosted")
        var sessionId: String? = null
        host("hosted", { sessionId = it })
        eventually { assertNotNull(sessionId) }
        // The session the API recorded must name an EOS session that the bridge created as
        // relay-only.
        assertEquals(true, EosSdkBridge.relayOnlySessions[api.sessions.getValue(sessionId!!).second.eosSessionId])
        val server = mc.method_1576()!!
        assertEquals(class_1934.field_9220, server.lanGameMode)
        assertTrue(server.lanCheats && server.lanSocket!!.isBound)

        // Drops the integrated server so the second attempt starts with none. The API is then
        // pointed at a closed port, and hosting must report exactly one failure and leave no
        // server running.
        mc.server = null
        val errors = mutableListOf<Throwable>()
        withApiAt(freePort()) { host("hosted", { fail() }) { errors += it } }
        assertEquals(1, errors.size)
        assertNull(mc.method_1576())
    }

    @Test
    fun `a peer gets the pack, and a newer request cancels the older transfer first`() = runBlocking {
        val pack = world("shared")
        // Starts the shared world in the integrated server, which fires the server-started
        // listeners.
        mc.method_41735().method_57784("shared") {}
        P2PSessionManager.beginHostingSession(privateRelay = false, autoShareResourcePack = true).getOrThrow()
        val host = P2PSessionManager.bridge.localUserId!!
        val peer = EosSdkBridge(EosConstants).apply { login().getOrThrow() }
        // A request packet is the REQUEST byte followed by a four-byte transfer id.
        fun request(id: Int) = peer.sendPacket(host, ByteBuffer.allocate(5).put(P2PPackTransport.REQUEST).putInt(id).array())
        val packets = CopyOnWriteArrayList<ByteBuffer>()
        peer.registerPacketHandler { _, data ->
            packets += ByteBuffer.wrap(data)
            // Requests transfer 2 as soon as two packets of transfer 1 have arrived, so transfer 1
            // is still under way.
            if (packets.size == 2) request(2)
        }
        request(1)
        // Joins, in arrival order, the payload after the five-byte type-and-id prefix of every
        // CHUNK packet for one transfer.
        fun received(id: Int) = packets.filter { it.get(0) == P2PPackTransport.CHUNK && it.getInt(1) == id }
            .fold(ByteArray(0)) { bytes, chunk -> bytes + chunk.array().copyOfRange(5, chunk.limit()) }
        eventually { assertContentEquals(pack, received(2)) }

        // The header holds the pack size as a long at offset 5 and the 20-byte SHA-1 of the pack
        // at bytes 13 to 32.
        val header = packets.indexOfFirst { it.get(0) == P2PPackTransport.HEADER && it.getInt(1) == 2 }
        assertEquals(pack.size.toLong(), packets[header].getLong(5))
        assertContentEquals(MessageDigest.getInstance("SHA-1").digest(pack), packets[header].array().copyOfRange(13, 33))
        // From the header of transfer 2 onward no packet belongs to transfer 1, and transfer 1
        // delivered less than the whole pack.
        assertTrue(packets.drop(header).none { it.getInt(1) == 1 })
        assertTrue(received(1).size < pack.size)
    }
}
