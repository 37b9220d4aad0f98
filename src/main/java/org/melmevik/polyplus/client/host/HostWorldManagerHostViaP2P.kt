package org.melmevik.polyplus.client.host

import net.minecraft.class_1934
import net.minecraft.class_310
import net.minecraft.class_437
import org.melmevik.polyplus.client.network.p2p.P2PSessionManager

/**
 * Starts hosting [entry] over an EOS P2P session. If no session can be created, the error is
 * logged and handed to [onFailure]. Otherwise the world is opened on the client thread, and
 * [onHosted] receives the session id once the pending host completes.
 */
internal suspend fun HostWorldManager.hostViaP2PSession(
    privateRelay: Boolean,
    autoShareResourcePack: Boolean,
    mc: class_310,
    onFailure: (Throwable) -> Unit,
    gameMode: class_1934,
    allowCheats: Boolean,
    entry: HostWorldManager.HostWorldEntry,
    onHosted: (sessionId: String) -> Unit,
    returnScreen: class_437,
) {
    val session = P2PSessionManager.beginHostingSession(privateRelay, autoShareResourcePack)
        .getOrElse { error ->
            HostWorldManager.LOGGER.error("Failed to create a P2P hosting session", error)
            // The return skips hosting entirely, so onFailure is the only callback on this path
            // and onHosted never runs.
            onFailure(error)
            return
        }
    // The pending host is set and the world opened via mc.execute, which queues this work on the
    // client thread.
    mc.execute {
        // The pending host is set before the world is opened, so it is already in place when the
        // load finishes and the session id can be passed to onHosted.
        HostWorldManager.pending = HostWorldManager.PendingHost(gameMode, allowCheats) {
            onHosted(session.id)
        }
        mc.method_41735().method_57784(entry.id) { mc.method_1507(returnScreen) }
        HostWorldManager.LOGGER.info("Hosting {} over EOS P2P as session {}", entry.name, session.id)
    }
}
