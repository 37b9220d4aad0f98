// Stand-in for Epic Online Services' SDK and its P2P relay: users log in to product user ids,
// create sessions and send packets to the bridges of other users in this same process.
package org.melmevik.polyplus.client.network.eos

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class EosSdkBridge(private val constants: EosConstants) {
    var localUserId: EosProductUserId? = null
        private set
    private val handlers = ConcurrentHashMap<EosNotificationHandle, (EosProductUserId, ByteArray) -> Unit>()

    fun login(): Result<EosProductUserId> = runCatching {
        localUserId ?: EosProductUserId(UUID.randomUUID().toString().replace("-", "")).also {
            localUserId = it
            online[it] = this
        }
    }

    fun createSession(relayOnly: Boolean): Result<String> = runCatching {
        checkNotNull(localUserId) { "Not logged in" }
        "${constants.PRODUCT_NAME}-${UUID.randomUUID()}".also { relayOnlySessions[it] = relayOnly }
    }

    fun sendPacket(remote: EosProductUserId, data: ByteArray): Result<Unit> = runCatching {
        val from = checkNotNull(localUserId) { "Not logged in" }
        val peer = checkNotNull(online[remote]) { "$remote is not reachable" }
        peer.handlers.values.forEach { it(from, data.copyOf()) }
    }

    fun registerPacketHandler(handler: (from: EosProductUserId, data: ByteArray) -> Unit): EosNotificationHandle =
        EosNotificationHandle(nextHandle.incrementAndGet()).also { handlers[it] = handler }

    companion object {
        private val online = ConcurrentHashMap<EosProductUserId, EosSdkBridge>()
        private val nextHandle = AtomicLong()
        /** Whether each created session is relay-only. */
        internal val relayOnlySessions = ConcurrentHashMap<String, Boolean>()
    }
}
