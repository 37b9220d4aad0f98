// Stand-in for the PolyPlus API server: a Ktor server that keeps users, sessions, invites, friends,
// groups, messages and cosmetics in memory and computes every answer from that state.
package org.melmevik.polyplus.stubs

import io.ktor.http.*
import io.ktor.http.HttpStatusCode.Companion.BadRequest
import io.ktor.http.HttpStatusCode.Companion.Forbidden
import io.ktor.http.HttpStatusCode.Companion.NoContent
import io.ktor.http.HttpStatusCode.Companion.NotFound
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.*
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.*
import io.ktor.server.routing.*
import io.ktor.server.websocket.*
import io.ktor.websocket.*
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import org.melmevik.polyplus.client.network.http.AuthRequest
import org.melmevik.polyplus.client.network.http.AuthResponse
import org.melmevik.polyplus.client.network.http.responses.*
import org.melmevik.polyplus.client.network.websocket.ClientboundPacket
import org.melmevik.polyplus.client.network.websocket.ServerboundPacket

val CATALOG = listOf(
    CosmeticDefinition(1, "Red Cape", CosmeticType.Cape, listOf(BodySlot.Cape)),
    CosmeticDefinition(2, "Top Hat", CosmeticType.Model, listOf(BodySlot.Hat), "top_hat.json", slimVariant = 3),
    CosmeticDefinition(3, "Top Hat (slim)", CosmeticType.Model, listOf(BodySlot.Hat), "top_hat_slim.json"),
    CosmeticDefinition(4, "Wave", CosmeticType.Emote),
    CosmeticDefinition(5, "Sparkles", CosmeticType.Model, model = "sparkles.json"),
    CosmeticDefinition(6, "Gold Cape", CosmeticType.Cape, listOf(BodySlot.Cape)),
    CosmeticDefinition(7, "Dance", CosmeticType.Emote),
)

private class Fail(val status: HttpStatusCode) : Exception()

private fun <T> T?.orFail(status: HttpStatusCode = NotFound): T = this ?: throw Fail(status)

private fun now() = Instant.now().toString()

class ApiServer(port: Int) {
    class User(val id: String, var name: String) {
        val owned = mutableSetOf(1, 2, 3, 4, 5)
        val equipped = ConcurrentHashMap<BodySlot, Int>()
        var particleColor: Int? = null
        var emote: Int? = null
        var subscriptions = emptyList<String>()
        val sockets = CopyOnWriteArrayList<WebSocketSession>()
    }

    class Group(val id: Int, val name: String, val members: List<String>) {
        val messages = CopyOnWriteArrayList<GroupMessage>()
        val readUpTo = ConcurrentHashMap<String, Long>()
        /** Members for whom this is a normal chat: its creator and those who claimed it. */
        val claimed: MutableSet<String> = ConcurrentHashMap.newKeySet()

        fun summary(user: String) = GroupSummary(
            id, name, members, messages.lastOrNull()?.let { GroupLastMessage(it.content, it.sender, it.sentAt) },
            messages.count { it.id > (readUpTo[user] ?: 0) && it.sender != user },
        )
    }

    val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, String>()
    /** Sessions and their hosts; invites and their invitees. */
    val sessions = ConcurrentHashMap<String, Pair<String, SessionResponse>>()
    private val invites = ConcurrentHashMap<Int, Pair<String, SessionInvite>>()
    /** Friend requests and blocks by (from, to), friendships by the pair; each with its time. */
    private val requests = ConcurrentHashMap<Pair<String, String>, String>()
    private val blocks = ConcurrentHashMap<Pair<String, String>, String>()
    private val friendships = ConcurrentHashMap<Set<String>, String>()
    private val groups = ConcurrentHashMap<Int, Group>()
    private val ids = AtomicInteger()

    private fun userOf(call: ApplicationCall) =
        call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")?.let(tokens::get)?.let(users::get)

    private fun RoutingContext.param(name: String) = call.parameters[name].orFail()

    private fun RoutingContext.user(name: String = "player") = users[param(name)].orFail()

    private fun RoutingContext.ownSession(user: User) =
        sessions[param("id")]?.takeIf { it.first == user.id }.orFail().second

    private fun RoutingContext.group(user: User) =
        groups[param("id").toIntOrNull()]?.takeIf { user.id in it.members }.orFail()

    private fun RoutingContext.ownMessage(group: Group, user: User) = group.messages
        .find { it.id == param("mid").toLongOrNull() }.orFail().also { if (it.sender != user.id) throw Fail(Forbidden) }

    private suspend fun push(group: Group, packet: ClientboundPacket) {
        val text = Json.encodeToString(packet)
        group.members.forEach { member -> users[member]?.sockets?.forEach { it.send(Frame.Text(text)) } }
    }

    private fun apply(user: User, packet: ServerboundPacket) {
        when (packet) {
            is ServerboundPacket.SetEquippedCosmetic -> when (val id = packet.cosmeticId) {
                null -> user.equipped.remove(packet.slot)
                in user.owned -> if (CATALOG.first { it.id == id }.allowsSlot(packet.slot)) user.equipped[packet.slot] = id
            }
            is ServerboundPacket.SetParticleColor -> user.particleColor = packet.color
            is ServerboundPacket.PlayEmote -> if (packet.emoteId in user.owned) user.emote = packet.emoteId
            ServerboundPacket.StopEmote -> user.emote = null
            is ServerboundPacket.SubscribePlayers -> user.subscriptions = packet.players
        }
    }

    private fun Route.on(method: HttpMethod, path: String, body: suspend RoutingContext.(User) -> Unit) =
        route(path, method) {
            handle {
                val user = userOf(call) ?: return@handle call.respond(HttpStatusCode.Unauthorized)
                try {
                    body(user)
                } catch (e: Fail) {
                    call.respond(e.status)
                }
            }
        }

    private fun Route.sessionRoutes() {
        on(HttpMethod.Post, "/sessions") { user ->
            val session = SessionResponse(UUID.randomUUID().toString(), call.receive<CreateSessionRequest>().eosSessionId)
            sessions[session.id] = user.id to session
            call.respond(session)
        }
        on(HttpMethod.Patch, "/sessions/{id}") { user ->
            val session = ownSession(user).copy(eosSessionId = call.receive<UpdateSessionRequest>().eosSessionId)
            sessions[session.id] = user.id to session
            call.respond(session)
        }
        on(HttpMethod.Delete, "/sessions/{id}") { user ->
            val session = ownSession(user)
            sessions.remove(session.id)
            invites.values.removeIf { it.second.session == session.id }
            call.respond(NoContent)
        }
        on(HttpMethod.Post, "/sessions/{id}/invites/{player}") { user ->
            val invite = SessionInvite(ids.incrementAndGet(), ownSession(user).id, user.id)
            invites[invite.id] = user().id to invite
            call.respond(invite)
        }
        on(HttpMethod.Get, "/sessions/invites/incoming") { user ->
            call.respond(invites.values.filter { it.first == user.id }.map { it.second })
        }
        on(HttpMethod.Post, "/sessions/invites/{id}/{answer}") { user ->
            val id = invites[param("id").toIntOrNull()]?.takeIf { it.first == user.id }.orFail().second.id
            if (param("answer") !in setOf("accept", "decline")) throw Fail(NotFound)
            invites.remove(id)
            call.respond(NoContent)
        }
    }

    private fun Route.friendRoutes() {
        on(HttpMethod.Post, "/players/resolve") {
            val found = call.receive<ResolvePlayersRequest>().ids
                .mapNotNull { key -> users[key] ?: users.values.find { it.name.equals(key, ignoreCase = true) } }
            call.respond(ResolvePlayersResponse(found.map { ResolvedPlayer(it.id, it.name) }))
        }
        on(HttpMethod.Post, "/friends/requests/{player}") { user ->
            val other = user()
            if (other == user || friendships.containsKey(setOf(user.id, other.id))) throw Fail(BadRequest)
            if (blocks.containsKey(user.id to other.id) || blocks.containsKey(other.id to user.id)) throw Fail(Forbidden)
            if (requests.remove(other.id to user.id) != null) {
                friendships[setOf(user.id, other.id)] = now()
                return@on call.respond(NoContent)
            }
            call.respond(Friend(other.id, RelationshipKind.Outgoing, requests.getOrPut(user.id to other.id, ::now)))
        }
        on(HttpMethod.Get, "/friends") { user ->
            call.respond(friendships.filterKeys { user.id in it }.map { (pair, since) ->
                val other = pair.first { it != user.id }
                Friend(other, RelationshipKind.Friend, since, users[other]?.sockets?.isNotEmpty() == true)
            })
        }
        on(HttpMethod.Get, "/friends/requests") { user ->
            call.respond(requests.mapNotNull { (pair, since) ->
                when (user.id) {
                    pair.first -> Friend(pair.second, RelationshipKind.Outgoing, since)
                    pair.second -> Friend(pair.first, RelationshipKind.Incoming, since)
                    else -> null
                }
            })
        }
        on(HttpMethod.Get, "/friends/blocked") { user ->
            call.respond(blocks.filterKeys { it.first == user.id }.map { (pair, since) -> BlockedPlayer(pair.second, since) })
        }
        on(HttpMethod.Put, "/friends/blocked/{player}") { user ->
            val other = user().id
            blocks[user.id to other] = now()
            friendships.remove(setOf(user.id, other))
            requests.keys.removeAll(setOf(user.id to other, other to user.id))
            call.respond(NoContent)
        }
        on(HttpMethod.Delete, "/friends/blocked/{player}") { user ->
            blocks.remove(user.id to param("player")).orFail()
            call.respond(NoContent)
        }
    }

    private fun Route.groupRoutes() {
        on(HttpMethod.Get, "/groups") { user ->
            call.respond(groups.values.filter { user.id in it.members }.map { it.summary(user.id) })
        }
        on(HttpMethod.Post, "/groups") { user ->
            val request = call.receive<CreateGroupRequest>()
            if (!request.members.all(users::containsKey)) throw Fail(BadRequest)
            val group = Group(ids.incrementAndGet(), request.name, (listOf(user.id) + request.members).distinct())
            group.claimed += user.id
            groups[group.id] = group
            call.respond(group.summary(user.id))
        }
        on(HttpMethod.Get, "/groups/{id}/messages") { user ->
            val before = call.request.queryParameters["before"]?.toLongOrNull() ?: Long.MAX_VALUE
            val limit = call.request.queryParameters["limit"]?.toIntOrNull() ?: 50
            call.respond(group(user).messages.filter { it.id < before }.takeLast(limit))
        }
        on(HttpMethod.Post, "/groups/{id}/messages") { user ->
            val group = group(user)
            val content = call.receive<SendGroupMessageRequest>().content
            val message = GroupMessage(ids.incrementAndGet().toLong(), user.id, content, now())
            group.messages += message
            push(group, ClientboundPacket.GroupMessageReceived(group.id, message))
            call.respond(message)
        }
        on(HttpMethod.Patch, "/groups/{id}/messages/{mid}") { user ->
            val group = group(user)
            val old = ownMessage(group, user)
            val message = old.copy(content = call.receive<EditGroupMessageRequest>().content)
            group.messages[group.messages.indexOf(old)] = message
            push(group, ClientboundPacket.GroupMessageEdited(group.id, message))
            call.respond(message)
        }
        on(HttpMethod.Delete, "/groups/{id}/messages/{mid}") { user ->
            val group = group(user)
            val message = ownMessage(group, user)
            group.messages.remove(message)
            push(group, ClientboundPacket.GroupMessageDeleted(group.id, message.id))
            call.respond(NoContent)
        }
        on(HttpMethod.Post, "/groups/{id}/read/{mid}") { user ->
            group(user).readUpTo[user.id] = param("mid").toLongOrNull().orFail(BadRequest)
            call.respond(NoContent)
        }
        on(HttpMethod.Post, "/groups/{id}/claim") { user ->
            val group = group(user)
            group.claimed += user.id
            call.respond(group.summary(user.id))
        }
        on(HttpMethod.Get, "/special-chat") { user ->
            call.respond(SpecialChatStatus(groups.values.filter { user.id in it.members && user.id !in it.claimed }.map { it.id }))
        }
    }

    private val server = embeddedServer(CIO, port) {
        install(ContentNegotiation) { json() }
        install(WebSockets)
        routing {
            post("/auth") {
                val request = call.receive<AuthRequest>()
                users.getOrPut(request.uuid) { User(request.uuid, request.username) }.name = request.username
                val token = UUID.randomUUID().toString()
                tokens[token] = request.uuid
                call.respond(AuthResponse(token))
            }
            sessionRoutes()
            friendRoutes()
            groupRoutes()
            on(HttpMethod.Get, "/cosmetics/player") { user ->
                call.respond(PlayerCosmetics(CATALOG, user.owned.sorted(), EquippedCosmetics(user.equipped.toMap()), user.particleColor))
            }
            on(HttpMethod.Get, "/cosmetics/{id}/asset") { user ->
                val definition = CATALOG.find { it.id == param("id").toIntOrNull() && it.id in user.owned }.orFail()
                call.respondBytes(definition.model.orFail().toByteArray())
            }
            webSocket("/ws") {
                val user = userOf(call) ?: return@webSocket close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Unauthorized"))
                user.sockets += this
                try {
                    for (frame in incoming) if (frame is Frame.Text) apply(user, Json.decodeFromString(frame.readText()))
                } finally {
                    user.sockets -= this
                }
            }
        }
    }

    fun start(wait: Boolean = false) = apply { server.start(wait) }

    fun stop() = server.stop(100, 500)
}

fun main(args: Array<String>) {
    ApiServer(args.firstOrNull()?.toInt() ?: 8080).start(wait = true)
}
