// Stand-in for Minecraft's MinecraftServer: only the world folder of the running world.
package net.minecraft.server

import java.nio.file.Path
import net.minecraft.class_5218

abstract class MinecraftServer(private val root: Path) {
    fun method_27050(path: class_5218): Path = root.resolve(path.relativePath).normalize()
}
