// Stand-in for the Minecraft client, under its intermediary names, with only the members the mod
// calls: a client thread, the signed-in session, an optional player and world, and an integrated
// server for a world folder under saves/. It renders nothing and runs no game.
package net.minecraft

import java.net.ServerSocket
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.io.path.isDirectory
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.minecraft.server.MinecraftServer

/** MinecraftClient. */
class class_310 private constructor() : Executor {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "Render thread").apply { isDaemon = true } }
    private val session = class_320(UUID.randomUUID(), "Player")
    @JvmField var field_1724: class_742? = null
    @JvmField var field_1687: class_638? = null
    private var screen: class_437? = null
    internal var server: class_1132? = null

    override fun execute(command: Runnable) = executor.execute(command)
    /**
     * Tests the thread name, whereas the real client compares the current thread with its own
     * thread.
     */
    fun method_18854() = Thread.currentThread().name == "Render thread"
    fun method_41735() = class_7196(this)
    fun method_1507(screen: class_437?) { this.screen = screen }
    fun method_1548() = session
    fun method_1576() = server

    companion object {
        private val instance = class_310()
        @JvmStatic fun method_1551() = instance
    }
}

/** Session. */
class class_320(private val uuid: UUID, private val username: String) {
    fun method_44717() = uuid
    fun method_1676() = username
}

/** IntegratedServerLoader: starts a saved world and fires Fabric's server-started event. */
class class_7196(private val client: class_310) {
    fun method_57784(levelName: String, onCancel: Runnable) {
        val root = Path.of("saves", levelName)
        if (!root.isDirectory()) return onCancel.run()
        val server = class_1132(root)
        client.server = server
        ServerLifecycleEvents.SERVER_STARTED.listeners.forEach { it.onServerStarted(server) }
    }
}

/** IntegratedServer; opening to LAN listens on the given port. */
class class_1132(root: Path) : MinecraftServer(root) {
    var lanSocket: ServerSocket? = null
    var lanGameMode: class_1934? = null
    var lanCheats = false

    fun method_3763(gameMode: class_1934?, cheats: Boolean, port: Int): Boolean = runCatching {
        lanSocket = ServerSocket(port)
        lanGameMode = gameMode
        lanCheats = cheats
    }.isSuccess
}

/** GameMode. */
enum class class_1934 { field_9215, field_9220 }

/** Screen. */
open class class_437

/** WorldSavePath; field_24188 is the world's root. */
class class_5218 private constructor(val relativePath: String) {
    companion object {
        @JvmField val field_24188 = class_5218(".")
    }
}

/** NetworkUtils. */
object class_3521 {
    @JvmStatic fun method_15302() = ServerSocket(0).use { it.localPort }
}

/** ClientWorld. */
class class_638(private val players: List<class_742>) {
    fun method_18456() = players
}

/** AbstractClientPlayerEntity. */
class class_742(private val uuid: UUID, private val skin: class_8685) {
    fun method_5667() = uuid
    fun method_52814() = skin
}

/** SkinTextures; comp_1629 is the skin's model. */
class class_8685(private val model: class_7920) {
    fun comp_1629() = model

    enum class class_7920 { field_41122, field_41123 }
}
