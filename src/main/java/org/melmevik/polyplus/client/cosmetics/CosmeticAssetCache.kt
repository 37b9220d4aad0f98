package org.melmevik.polyplus.client.cosmetics

import java.util.concurrent.ConcurrentHashMap
import org.melmevik.polyplus.client.network.http.CosmeticsApi

object CosmeticAssetCache {
    internal val assets = ConcurrentHashMap<Int, ByteArray>()

    /** Downloads a model cosmetic's asset the first time it is needed; other cosmetics have none. */
    suspend fun ensureCosmeticLoaded(cosmeticId: Int) {
        if (assets.containsKey(cosmeticId) || CosmeticCatalog.getCosmeticDefinition(cosmeticId)?.model == null) return
        // A failed download throws before the map is written, so nothing is cached and the next
        // call tries again.
        assets[cosmeticId] = CosmeticsApi.asset(cosmeticId).getOrThrow()
    }
}
