/*
 * Authorized calls to the groups endpoints: listing and creating groups, paging messages, editing,
 * deleting and marking them read, and claiming a group. Every method returns a Result that holds
 * request, status and decoding failures.
 */
package org.melmevik.polyplus.client.network.http

import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.network.http.responses.CreateGroupRequest
import org.melmevik.polyplus.client.network.http.responses.EditGroupMessageRequest
import org.melmevik.polyplus.client.network.http.responses.GroupMessage
import org.melmevik.polyplus.client.network.http.responses.GroupSummary

object GroupsApi {
    /**
     * A getter, so each call picks up the current apiUrl.
     */
    private val groupsUrl get() = "${PolyPlusConfig.apiUrl}/groups"

    suspend fun groups(): Result<List<GroupSummary>> = PolyPlusClient.HTTP.getBodyAuthorized(groupsUrl)

    suspend fun createGroup(name: String, members: List<String>): Result<GroupSummary> =
        PolyPlusClient.HTTP.postBodyAuthorized(groupsUrl) {
            contentType(ContentType.Application.Json)
            setBody(CreateGroupRequest(name, members))
        }

    /** Up to [limit] messages older than [before], or the newest ones without it, in ascending id order. */
    suspend fun messages(groupId: Int, before: Long?, limit: Long?): Result<List<GroupMessage>> {
        // Example: before=120 and limit=50 give "before=120&limit=50". With both null the query is
        // empty and the URL ends in a bare "?".
        val query = listOfNotNull(before?.let { "before=$it" }, limit?.let { "limit=$it" }).joinToString("&")
        return PolyPlusClient.HTTP.getBodyAuthorized("$groupsUrl/$groupId/messages?$query")
    }

    suspend fun editMessage(groupId: Int, messageId: Long, content: String): Result<GroupMessage> = runCatching {
        // PATCH with a JSON body. The status check runs before the updated message is decoded.
        PolyPlusClient.HTTP.requestAuthorized("$groupsUrl/$groupId/messages/$messageId", HttpMethod.Patch) {
            contentType(ContentType.Application.Json)
            setBody(EditGroupMessageRequest(content))
        }.throwIfFailed().body()
    }

    suspend fun deleteMessage(groupId: Int, messageId: Long): Result<Unit> = runCatching {
        PolyPlusClient.HTTP.deleteAuthorized("$groupsUrl/$groupId/messages/$messageId")
    }

    suspend fun markRead(groupId: Int, messageId: Long): Result<Unit> = runCatching {
        // The response body is ignored; only the status matters.
        PolyPlusClient.HTTP.requestAuthorized("$groupsUrl/$groupId/read/$messageId", HttpMethod.Post).throwIfFailed()
    }

    /**
     * POST with no body.
     */
    suspend fun claim(groupId: Int): Result<GroupSummary> = PolyPlusClient.HTTP.postBodyAuthorized("$groupsUrl/$groupId/claim")
}
