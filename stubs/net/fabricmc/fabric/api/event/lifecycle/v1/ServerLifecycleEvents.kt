// Stand-in for Fabric API's server lifecycle events: listeners, fired by the Minecraft stand-in.
package net.fabricmc.fabric.api.event.lifecycle.v1

import java.util.concurrent.CopyOnWriteArrayList
import net.minecraft.server.MinecraftServer

object ServerLifecycleEvents {
    @JvmField val SERVER_STARTED = Event<ServerStarted>()

    fun interface ServerStarted {
        fun onServerStarted(server: MinecraftServer)
    }
}

/**
 * Unlike Fabric's Event, this one has no invoker.
 */
class Event<T> {
    internal val listeners = CopyOnWriteArrayList<T>()

    fun register(listener: T) {
        listeners += listener
    }
}
