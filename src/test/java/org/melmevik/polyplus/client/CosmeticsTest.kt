/*
 * Exercises CosmeticService end to end against the shared test API server. Each test checks both
 * the client's CosmeticCatalog and the server's record of the account. All tests share one account
 * and one client, so they undo what they set. Values sent over the websocket reach the server
 * after the call returns, which is why those checks use eventually.
 */
package org.melmevik.polyplus.client

import java.util.*
import kotlin.test.*
import kotlinx.coroutines.*
import net.minecraft.*
import org.junit.jupiter.api.*
import org.melmevik.polyplus.client.cosmetics.*
import org.melmevik.polyplus.client.network.http.responses.*
import org.melmevik.polyplus.client.utils.*

class CosmeticsTest {
    private val mc = class_310.method_1551()
    private val account = TestApi.account
    private val uuid = ClientPlatform.localPlayerUuid()

    // A player whose skin model is field_41122, the model ClientPlatform.localSkinSlim reports as
    // slim.
    private fun player(uuid: UUID) = class_742(uuid, class_8685(class_8685.class_7920.field_41122))

    @Test
    fun `equip and clear, refusing what is not owned, unknown or in a wrong slot`() = runBlocking {
        CosmeticCatalog.refreshPlayer()
        // With a slim local player, equipping the top hat (id 2) must store its slim variant, id
        // 3, and cache that variant's asset.
        mc.field_1724 = player(uuid)
        CosmeticService.equip(2).getOrThrow()
        CosmeticService.equipCape(1).getOrThrow()
        val worn = mapOf(BodySlot.Hat to 3, BodySlot.Cape to 1)
        assertEquals(worn, account.equipped)
        assertContentEquals("top_hat_slim.json".toByteArray(), CosmeticAssetCache.assets[3])

        // Each equip is refused for a different reason. Cape 6 is not owned, since accounts own 1
        // to 5. Id 99 is not in the catalog. The top hat does not fit the Cape slot. Item 5 is
        // declared without any slot.
        val refused = listOf(CosmeticService.equipCape(6), CosmeticService.equip(99), CosmeticService.equip(2, BodySlot.Cape), CosmeticService.equip(5))
        assertTrue(refused.all { it.isFailure })
        // The refusals must leave the locally known equipment unchanged.
        assertEquals(worn, CosmeticCatalog.localEquipped().equipped)
        CosmeticService.clearSlot(BodySlot.Hat).getOrThrow()
        CosmeticService.clearCape().getOrThrow()
        assertEquals(emptyMap(), account.equipped)
    }

    @Test
    fun `the particle colour is set and cleared`() = runBlocking {
        CosmeticService.setParticleColor(0xFF8800).getOrThrow()
        assertEquals(0xFF8800, CosmeticCatalog.particleColors[uuid])
        // The colour is stored locally at once but reaches the server over the websocket, hence
        // the retry.
        eventually { assertEquals(0xFF8800, account.particleColor) }
        CosmeticService.setParticleColor(null).getOrThrow()
        assertNull(CosmeticCatalog.particleColors[uuid])
        eventually { assertNull(account.particleColor) }
    }

    @Test
    fun `emotes are selected, played for the players in view and stopped`() = runBlocking {
        CosmeticCatalog.refreshPlayer()
        val other = UUID.randomUUID()
        // A world holding one other player, who is the only one playEmote can subscribe to.
        mc.field_1687 = class_638(listOf(player(other)))
        CosmeticService.equipEmote(4).getOrThrow()
        CosmeticService.playEmote(4).getOrThrow()
        eventually { assertEquals(4, account.emote) }
        assertEquals(listOf(other.toString()), account.subscriptions)
        CosmeticService.stopEmote().getOrThrow()
        eventually { assertNull(account.emote) }
        CosmeticService.clearEmote().getOrThrow()
        assertNull(CosmeticCatalog.selectedEmoteId)
        // Emote 7 is in the catalog, but the account does not own it.
        assertTrue(CosmeticService.playEmote(7).isFailure)
    }

    @Test
    fun `sync pulls what the server says is worn`() = runBlocking {
        // Sets the server-side equipment directly, so only the sync can bring it to the client.
        // The map is cleared at the end so later tests see an empty account.
        account.equipped[BodySlot.Cape] = 6
        CosmeticService.syncLocalActive().getOrThrow()
        val worn = mapOf(BodySlot.Cape to 6)
        assertEquals(worn, CosmeticCatalog.localEquipped().equipped)
        assertEquals(worn, CosmeticCatalog.equippedByPlayer[uuid])
        assertEquals(worn, CosmeticSync.active[uuid])
        account.equipped.clear()
    }
}
