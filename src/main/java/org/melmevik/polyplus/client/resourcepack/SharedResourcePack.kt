package org.melmevik.polyplus.client.resourcepack

import java.security.MessageDigest
import kotlin.io.path.readBytes
import org.melmevik.polyplus.client.utils.ClientPlatform

object SharedResourcePack {
    class Prepared(val bytes: ByteArray, val sha1: ByteArray)

    /** Reads the hosted world's `resources.zip`; fails when no world is hosted or it has no pack. */
    fun prepare(): Result<Prepared> = runCatching {
        /**
         * The whole pack is held in memory.
         */
        val bytes = checkNotNull(ClientPlatform.hostedWorldPackPath()) { "No world is hosted" }.readBytes()
        /**
         * The 20-byte digest goes into the header next to the size.
         */
        Prepared(bytes, MessageDigest.getInstance("SHA-1").digest(bytes))
    }
}
