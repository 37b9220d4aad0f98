/*
 * Authorized GETs for the player's cosmetic data and for one cosmetic's asset, which is read as
 * raw bytes. Both report failures through Result.
 */
package org.melmevik.polyplus.client.network.http

import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.responses.PlayerCosmetics

object CosmeticsApi {
    suspend fun player(): Result<PlayerCosmetics> =
        PolyPlusClient.HTTP.getBodyAuthorized("${PolyPlusConfig.apiUrl}/cosmetics/player")

    suspend fun asset(cosmeticId: Int): Result<ByteArray> =
        PolyPlusClient.HTTP.getBodyAuthorized("${PolyPlusConfig.apiUrl}/cosmetics/$cosmeticId/asset")
}
