package org.melmevik.polyplus.client.utils

import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.await
import net.minecraft.class_310
import net.minecraft.class_5218
import net.minecraft.class_8685

object ClientPlatform {
    private val mc get() = class_310.method_1551()

    /** Runs [block] on the client thread and suspends until it ran. */
    suspend fun <T> runOnMain(block: () -> T): T =
        if (mc.method_18854()) block() else CompletableFuture.supplyAsync(block, mc).await()

    /**
     * Runs the block directly when already on the client thread. Joining there would wait on a
     * task queued behind the caller.
     */
    fun <T> runOnMainSync(block: () -> T): T =
        if (mc.method_18854()) block() else CompletableFuture.supplyAsync(block, mc).join()

    fun localPlayerUuid(): UUID = mc.method_1548().method_44717()

    /**
     * Also false when no player is loaded.
     */
    fun localSkinSlim() = mc.field_1724?.method_52814()?.comp_1629() == class_8685.class_7920.field_41122

    /**
     * Empty when no world is loaded.
     */
    fun visiblePlayerUuids(): List<UUID> = mc.field_1687?.method_18456().orEmpty().map { it.method_5667() }

    /** The shared pack of the world the integrated server hosts, if one runs. */
    fun hostedWorldPackPath(): Path? = mc.method_1576()?.method_27050(class_5218.field_24188)?.resolve("resources.zip")
}
