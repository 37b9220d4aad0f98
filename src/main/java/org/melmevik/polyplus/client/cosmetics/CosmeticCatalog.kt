/*
 * Holds the local player's cosmetic state from the API. refreshPlayer replaces the definitions,
 * the owned ids and what is worn, and later lookups, variant resolution and local equip edits read
 * those values. Each of these fields is swapped for a new value rather than mutated, so readers on
 * other threads see either the old value or the new one. Other players' equipped slots and
 * particle colours live in concurrent maps keyed by UUID.
 */
package org.melmevik.polyplus.client.cosmetics

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.melmevik.polyplus.client.network.http.CosmeticsApi
import org.melmevik.polyplus.client.network.http.responses.BodySlot
import org.melmevik.polyplus.client.network.http.responses.CosmeticDefinition
import org.melmevik.polyplus.client.network.http.responses.CosmeticType
import org.melmevik.polyplus.client.network.http.responses.EquippedCosmetics
import org.melmevik.polyplus.client.network.http.responses.PartialEquippedCosmetics
import org.melmevik.polyplus.client.utils.ClientPlatform

object CosmeticCatalog {
    @Volatile
    private var definitions = emptyMap<Int, CosmeticDefinition>()
    @Volatile
    private var owned = emptySet<Int>()
    @Volatile
    private var localEquipped = EquippedCosmetics()
    @Volatile
    internal var selectedEmoteId: Int? = null
        private set
    internal val equippedByPlayer = ConcurrentHashMap<UUID, Map<BodySlot, Int>>()
    internal val particleColors = ConcurrentHashMap<UUID, Int>()

    /**
     * Throws when the request fails, before any field is assigned, so the previous state stays. A
     * missing particle colour removes the local player's entry.
     */
    suspend fun refreshPlayer() {
        val player = CosmeticsApi.player().getOrThrow()
        definitions = player.definitions.associateBy { it.id }
        owned = player.owned.toSet()
        localEquipped = player.equipped
        val uuid = ClientPlatform.localPlayerUuid()
        player.particleColor?.let { setParticleColor(uuid, it) } ?: clearParticleColor(uuid)
    }

    fun getCosmeticDefinition(cosmeticId: Int) = definitions[cosmeticId]

    /**
     * Example: id 5 with slimVariant 9 gives 9 for a slim skin and 5 otherwise. An unknown id, or
     * one without a variant, comes back unchanged.
     */
    fun resolveVariantForSkin(cosmeticId: Int, slim: Boolean): Int =
        definitions[cosmeticId]?.slimVariant?.takeIf { slim } ?: cosmeticId

    /**
     * Owned ids with no definition are left out.
     */
    fun ownedEmoteIds() = owned.filterTo(mutableSetOf()) { definitions[it]?.type == CosmeticType.Emote }

    fun setSelectedEmote(emoteId: Int?) {
        selectedEmoteId = emoteId
    }

    fun setParticleColor(player: UUID, color: Int) {
        particleColors[player] = color
    }

    fun clearParticleColor(player: UUID) {
        particleColors.remove(player)
    }

    fun localEquipped() = localEquipped

    fun applyRemoteEquipped(player: UUID, equipped: Map<BodySlot, Int>) {
        equippedByPlayer[player] = equipped
    }

    /**
     * Every non-null id must be owned before anything changes, and a failure leaves localEquipped
     * as it was. Example: {Hat: 3} with changes {Hat: null, Cape: 7}, where 7 is owned, becomes
     * {Cape: 7}.
     */
    fun setEquipped(changes: PartialEquippedCosmetics): Result<Unit> = runCatching {
        changes.equipped.values.filterNotNull().firstOrNull { it !in owned }?.let {
            throw IllegalArgumentException("Cosmetic #$it is not in your locker")
        }
        val next = localEquipped.equipped.toMutableMap()
        changes.equipped.forEach { (slot, id) -> if (id == null) next.remove(slot) else next[slot] = id }
        localEquipped = EquippedCosmetics(next)
    }
}
