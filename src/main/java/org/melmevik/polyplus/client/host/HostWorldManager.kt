package org.melmevik.polyplus.client.host

import net.minecraft.class_1132
import net.minecraft.class_1934
import net.minecraft.class_3521
import net.minecraft.server.MinecraftServer
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

object HostWorldManager {
    val LOGGER: Logger = LogManager.getLogger("polyplus/host")

    /** The host to complete once the integrated server of the world being opened has started. */
    @Volatile
    var pending: PendingHost? = null

    class PendingHost(val gameMode: class_1934, val allowCheats: Boolean, val onReady: () -> Unit)

    data class HostWorldEntry(val id: String, val name: String)

    /** Opens the started integrated server to LAN with the pending host's settings, then completes the host. */
    fun onServerStarted(server: MinecraftServer) {
        /**
         * A server that starts while no host is pending is ignored.
         */
        val host = pending ?: return
        /**
         * Cleared before opening, so a pending host is handled at most once, even when opening
         * fails.
         */
        pending = null
        val opened = (server as? class_1132)?.method_3763(host.gameMode, host.allowCheats, class_3521.method_15302())
        /**
         * On failure onReady is never called.
         */
        if (opened == true) host.onReady() else LOGGER.error("Failed to open the world to LAN")
    }
}
