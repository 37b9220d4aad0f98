/*
 * Drives the social features end to end against the shared test API server. The add-friend dialog
 * runs through Compose UI testing. Friend, group and special-chat actions run through their
 * top-level functions, while other players act through direct HTTP calls. Group messages are read
 * from GroupsRepository, and anything that arrives over the websocket is awaited with eventually.
 */
package org.melmevik.polyplus.client

import androidx.compose.ui.test.*
import io.ktor.http.*
import io.ktor.http.HttpMethod.Companion.Post
import kotlin.test.*
import kotlinx.coroutines.*
import org.junit.jupiter.api.*
import org.melmevik.polyplus.client.gui.*
import org.melmevik.polyplus.client.network.http.*
import org.melmevik.polyplus.client.network.http.responses.*
import org.melmevik.polyplus.client.social.*

class SocialTest {
    private val me = TestApi.me

    private fun Player.post(groupId: Int, content: String) =
        call<GroupMessage>(Post, "/groups/$groupId/messages", SendGroupMessageRequest(content))

    // Creates a group of the calling player and the local player and returns its id.
    private fun Player.group(name: String) = call<GroupSummary>(Post, "/groups", CreateGroupRequest(name, listOf(me))).id

    // What the client has loaded for a group, or empty if nothing was ever stored for it.
    private fun messages(groupId: Int) = GroupsRepository.messagesByGroup[groupId]?.value.orEmpty()

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `the add friend dialog looks the name up and sends the request`() = runComposeUiTest {
        val other = TestApi.player("Alex")
        var dismissed = false
        setContent { AddFriendDialog { dismissed = true } }
        // Add stays disabled until a name is typed.
        onNodeWithText("Add").assertIsNotEnabled()
        onNode(hasSetTextAction()).performTextInput("Nobody")
        onNodeWithText("Add").performClick()
        // No player is named Nobody, so the dialog must show the error and stay open.
        waitUntil(timeoutMillis = 5000) { onAllNodesWithText("No player found with that username").fetchSemanticsNodes().isNotEmpty() }
        assertFalse(dismissed)
        // The name lookup ignores case, so alex finds Alex. Submitting through the IME action must
        // send the request and dismiss the dialog.
        onNode(hasSetTextAction()).performTextReplacement("alex")
        onNode(hasSetTextAction()).performImeAction()
        waitUntil(timeoutMillis = 5000) { dismissed }
        val requests = other.call<List<Friend>>(HttpMethod.Get, "/friends/requests")
        assertEquals(listOf(me to RelationshipKind.Incoming), requests.map { it.player to it.kind })
    }

    @Test
    fun `friend requests and unblocking reload their lists, and failures are reported`() = runBlocking {
        val asked = TestApi.player("Asked")
        val asking = TestApi.player("Asking")
        sendFriendRequest(asked.id)
        assertTrue(FriendsRepository.requests.value.any { it.player == asked.id && it.kind == RelationshipKind.Outgoing })
        // Asking has already requested the local player, so the local request to it must become a
        // friendship rather than a second request.
        asking.call<Unit>(Post, "/friends/requests/$me")
        sendFriendRequest(asking.id)
        assertTrue(FriendsRepository.friends.value.any { it.player == asking.id })

        // Blocks through the HTTP route, then refreshes so the repository knows the block before
        // unblocking.
        TestApi.self.call<Unit>(HttpMethod.Put, "/friends/blocked/${asked.id}")
        FriendsRepository.refreshBlocked()
        unblockPlayer(asked.id)
        assertEquals(emptyList(), FriendsRepository.blocked.value)
        // A second unblock has nothing to remove and fails, and the failure must be the latest
        // SocialErrors message.
        unblockPlayer(asked.id)
        assertTrue(SocialErrors.messages.replayCache.single().startsWith("Couldn't unblock player"))
    }

    @Test
    fun `group chat pages, edits, deletes and marks read`() = runBlocking {
        val other = TestApi.player("Member")
        var created: Result<GroupSummary>? = null
        createGroup("Crew", listOf(other.id)) { created = it }
        // Reads the result that createGroup is expected to have passed to the callback before
        // returning.
        val id = created!!.getOrThrow().id
        val sent = (1..5).map { other.post(id, "m$it") }
        // The other member's posts reach the local client over the websocket.
        eventually { assertEquals(sent, messages(id)) }
        // A page without a cursor replaces what is stored, leaving the latest two. A page before
        // m4 is then merged in, giving m2 to m5.
        loadMessages(id, limit = 2)
        assertEquals(sent.takeLast(2), messages(id))
        loadMessages(id, before = sent[3].id, limit = 2)
        assertEquals(sent.drop(1), messages(id))

        val mine = TestApi.self.post(id, "mine")
        eventually { assertEquals(mine, messages(id).last()) }
        editMessage(id, mine.id, "edited")
        assertEquals("edited", messages(id).last().content)
        deleteMessage(id, mine.id)
        eventually { assertEquals(sent.drop(1), messages(id)) }
        // Marking m3 read leaves m4 and m5 unread. The server counts only messages after the mark
        // that the reader did not send, and the deleted own message is gone.
        markRead(id, sent[2].id)
        assertEquals(2, GroupsRepository.groups.value.single { it.id == id }.unread)
    }

    @Test
    fun `a special chat is listed until it is claimed`() = runBlocking {
        val other = TestApi.player("Creator")
        // The creator is the only member counted as claimed, so the new group is a special chat
        // for the local player.
        val id = other.group("Theirs")
        assertTrue(id in SpecialChatApi.status().getOrThrow().targets)
        // Claiming must add the group to the local list and remove it from the targets.
        claimSpecialChatGroup(id)
        assertTrue(GroupsRepository.groups.value.any { it.id == id })
        assertFalse(id in SpecialChatRepository.targets.value)
    }

    @Test
    fun `another member's posts, edits and deletes arrive over the websocket`() {
        val other = TestApi.player("Poster")
        val id = other.group("Live")
        val message = other.post(id, "hi")
        eventually { assertEquals(listOf(message), messages(id)) }
        other.call<Unit>(HttpMethod.Patch, "/groups/$id/messages/${message.id}", EditGroupMessageRequest("hey"))
        eventually { assertEquals(listOf("hey"), messages(id).map { it.content }) }
        other.call<Unit>(HttpMethod.Delete, "/groups/$id/messages/${message.id}")
        eventually { assertEquals(emptyList(), messages(id)) }
    }
}
