/*
 * Equips, clears and plays the local player's cosmetics and emotes, checking each request against
 * CosmeticCatalog before telling the server through PolyConnection. Slot changes all end in
 * setEquippedAndSync, which updates the catalog, sends the packet and, only after a successful
 * send, re-syncs through syncLocalActive. Emote calls keep the selected emote in the catalog and
 * refresh visible subscriptions, only logging a failed refresh. Errors come back inside Result
 * instead of being thrown.
 */
package org.melmevik.polyplus.client.cosmetics

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.polyplus.client.network.http.responses.BodySlot
import org.melmevik.polyplus.client.network.http.responses.CosmeticType
import org.melmevik.polyplus.client.network.http.responses.PartialEquippedCosmetics
import org.melmevik.polyplus.client.network.websocket.PolyConnection
import org.melmevik.polyplus.client.network.websocket.ServerboundPacket
import org.melmevik.polyplus.client.utils.ClientPlatform

object CosmeticService {
    private val LOGGER: Logger = LogManager.getLogger("polyplus/cosmetics")

    /**
     * The definition is looked up twice, once for the requested id and once for the skin variant,
     * falling back to the requested definition when the variant has none. Emotes skip all slot
     * checks.
     */
    suspend fun equip(cosmeticId: Int, slot: BodySlot? = null): Result<Unit> {
        val requested = CosmeticCatalog.getCosmeticDefinition(cosmeticId)
            ?: return Result.failure(IllegalArgumentException("Unknown cosmetic id $cosmeticId"))

        if (requested.type == CosmeticType.Emote) return equipEmote(cosmeticId)

        // Cosmetics with a model are resolved to the variant matching the local
        // player's skin; the skin is read on the main thread.
        val resolvedId = if (requested.model != null) {
            val slim = ClientPlatform.runOnMainSync { ClientPlatform.localSkinSlim() }
            CosmeticCatalog.resolveVariantForSkin(cosmeticId, slim)
        } else cosmeticId
        val definition = CosmeticCatalog.getCosmeticDefinition(resolvedId) ?: requested

        // An explicit slot wins over preferredSlot. If both are null, the error names the original
        // id, while the later checks name the resolved variant id.
        val targetSlot = slot ?: definition.preferredSlot()
            ?: return Result.failure(IllegalArgumentException("Cosmetic #$cosmeticId cannot be equipped"))
        if (!BodySlot.isEquippableSlot(targetSlot)) {
            return Result.failure(IllegalArgumentException("Cosmetic #$resolvedId cannot be equipped"))
        }
        if (!definition.allowsSlot(targetSlot)) {
            return Result.failure(IllegalArgumentException("Cosmetic #$resolvedId cannot be equipped in slot ${targetSlot.serializedName}"))
        }
        return setEquippedAndSync(targetSlot, resolvedId)
    }

    suspend fun equipCape(cosmeticId: Int): Result<Unit> = equip(cosmeticId, BodySlot.Cape)

    suspend fun clearCape() = clearSlot(BodySlot.Cape)

    suspend fun clearSlot(slot: BodySlot) = setEquippedAndSync(slot, null)

    /**
     * A null color clears the stored color instead of setting one. The catalog change is handed to
     * the main thread before the packet is sent, and a send failure ends up in the returned
     * Result.
     */
    suspend fun setParticleColor(color: Int?): Result<Unit> = runCatching {
        val uuid = ClientPlatform.localPlayerUuid()
        ClientPlatform.runOnMain {
            if (color != null) CosmeticCatalog.setParticleColor(uuid, color)
            else CosmeticCatalog.clearParticleColor(uuid)
        }
        PolyConnection.sendPacket(ServerboundPacket.SetParticleColor(color)).getOrThrow()
    }

    /**
     * Unlike equipEmote, this is not suspending. It sends a packet as well as selecting the emote,
     * and it rejects ids missing from ownedEmoteIds.
     */
    fun playEmote(emoteId: Int): Result<Unit> = runCatching {
        if (emoteId !in CosmeticCatalog.ownedEmoteIds()) {
            throw IllegalArgumentException("Emote #$emoteId is not in your locker")
        }
        CosmeticCatalog.setSelectedEmote(emoteId)
        refreshSubscriptionsBestEffort()
        PolyConnection.sendPacket(ServerboundPacket.PlayEmote(emoteId)).getOrThrow()
    }

    fun stopEmote(): Result<Unit> = runCatching {
        refreshSubscriptionsBestEffort()
        PolyConnection.sendPacket(ServerboundPacket.StopEmote).getOrThrow()
    }

    /**
     * Only records the selection locally and sends nothing to the server.
     */
    suspend fun equipEmote(emoteId: Int): Result<Unit> = runCatching {
        if (emoteId !in CosmeticCatalog.ownedEmoteIds()) {
            throw IllegalArgumentException("Emote #$emoteId is not in your locker")
        }
        CosmeticCatalog.setSelectedEmote(emoteId)
    }

    suspend fun clearEmote(): Result<Unit> = runCatching {
        CosmeticCatalog.setSelectedEmote(null)
        refreshSubscriptionsBestEffort()
        PolyConnection.sendPacket(ServerboundPacket.StopEmote).getOrThrow()
    }

    /**
     * A failed refresh is logged instead of propagated, so the emote packet that follows is still
     * sent.
     */
    private fun refreshSubscriptionsBestEffort() {
        CosmeticSync.refreshVisibleSubscriptions().onFailure { error ->
            LOGGER.warn("Failed to refresh visible player subscriptions", error)
        }
    }

    /**
     * Every equipped id has ensureCosmeticLoaded called on it before the catalog's equipped set is
     * applied to the local player on the main thread.
     */
    suspend fun syncLocalActive(): Result<Unit> = runCatching {
        CosmeticCatalog.refreshPlayer()
        for (cosmeticId in CosmeticCatalog.localEquipped().ids()) {
            CosmeticAssetCache.ensureCosmeticLoaded(cosmeticId)
        }
        ClientPlatform.runOnMain {
            CosmeticCatalog.applyRemoteEquipped(
                ClientPlatform.localPlayerUuid(),
                CosmeticCatalog.localEquipped().equipped
            )
            CosmeticSync.applyLocalActiveFromCatalog()
        }
    }

    /**
     * The return inside onFailure leaves this method at once, so no packet is sent when the
     * catalog rejects the change. A null cosmeticId clears the slot. On success, the result is
     * that of syncLocalActive.
     */
    private suspend fun setEquippedAndSync(slot: BodySlot, cosmeticId: Int?): Result<Unit> {
        CosmeticCatalog.setEquipped(PartialEquippedCosmetics(mapOf(slot to cosmeticId)))
            .onFailure { return Result.failure(it) }
        return PolyConnection.sendPacket(ServerboundPacket.SetEquippedCosmetic(slot, cosmeticId))
            .fold(
                onSuccess = { syncLocalActive() },
                onFailure = { Result.failure(it) },
            )
    }
}
