/*
 * Answers peers' pack requests over the EOS bridge. The packet handler is registered once, and
 * each REQUEST reads the pack and launches a transfer coroutine. sendPack streams the pack as one
 * header followed by fixed-size chunks. Jobs are kept in transfers keyed by peer, so each peer has
 * at most one registered transfer.
 */
package org.melmevik.polyplus.client.resourcepack

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.polyplus.client.network.eos.EosNotificationHandle
import org.melmevik.polyplus.client.network.eos.EosProductUserId
import org.melmevik.polyplus.client.network.eos.EosSdkBridge

/**
 * Serves the hosted world's pack to peers. Packets start with a type byte and the request id: a
 * peer sends [REQUEST]; the host answers [HEADER] (size, SHA-1), then [CHUNK]s of the bytes.
 */
object P2PPackTransport {
    val LOGGER: Logger = LogManager.getLogger("polyplus/pack")
    const val REQUEST: Byte = 0
    const val HEADER: Byte = 1
    const val CHUNK: Byte = 2
    private const val CHUNK_SIZE = 1024

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val transfers = ConcurrentHashMap<EosProductUserId, Job>()
    /**
     * Null until serve registers the handler; later serve calls keep the first registration.
     */
    private var handle: EosNotificationHandle? = null

    fun serve(bridge: EosSdkBridge) {
        if (handle == null) handle = bridge.registerPacketHandler { from, data -> onPacket(bridge, from, data) }
    }

    private fun onPacket(bridge: EosSdkBridge, from: EosProductUserId, data: ByteArray) {
        val packet = ByteBuffer.wrap(data)
        // Any other type byte is ignored. The request id follows as a big-endian int.
        if (packet.get() != REQUEST) return
        val requestId = packet.getInt()
        // The pack is read and hashed again for every request. When that fails, the peer gets no
        // answer.
        val prepared = SharedResourcePack.prepare().getOrElse {
            LOGGER.error("Cannot serve the resource pack to {}", from, it)
            return
        }
        val previous = transfers[from]
        // Started undispatched: the new transfer is registered and the previous one cancelled
        // before this handler returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            transfers[from] = coroutineContext.job
            serveResourcePackJob(previous, bridge, from, requestId, prepared)
        }
    }

    suspend fun sendPack(bridge: EosSdkBridge, remote: EosProductUserId, requestId: Int, prepared: SharedResourcePack.Prepared) {
        // 13 bytes = 1 type byte + 4-byte request id + 8-byte size, followed by the 20-byte SHA-1
        // digest.
        val header = ByteBuffer.allocate(13 + prepared.sha1.size).put(HEADER).putInt(requestId)
            .putLong(prepared.bytes.size.toLong()).put(prepared.sha1)
        bridge.sendPacket(remote, header.array()).getOrThrow()
        // Example: a 2500-byte pack goes out as chunks at offsets 0, 1024 and 2048, holding 1024,
        // 1024 and 452 bytes. An empty pack sends only the header.
        for (offset in prepared.bytes.indices step CHUNK_SIZE) {
            // Lets a cancelled transfer stop between chunks.
            yield()
            val length = minOf(CHUNK_SIZE, prepared.bytes.size - offset)
            // 5 bytes = type byte + request id, then the slice. A failed send throws and ends the
            // transfer.
            val chunk = ByteBuffer.allocate(5 + length).put(CHUNK).putInt(requestId).put(prepared.bytes, offset, length)
            bridge.sendPacket(remote, chunk.array()).getOrThrow()
        }
    }
}
