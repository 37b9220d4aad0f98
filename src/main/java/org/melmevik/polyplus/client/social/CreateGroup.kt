/*
 * Creates a group through GroupsApi and then caches or reports the outcome.
 */
package org.melmevik.polyplus.client.social

import org.melmevik.polyplus.client.network.http.GroupsApi
import org.melmevik.polyplus.client.network.http.responses.GroupSummary

internal suspend fun createGroup(
    name: String,
    members: List<String>,
    onResult: (Result<GroupSummary>) -> Unit,
) {
    // onResult gets the unchanged Result only after upsertGroup or the error reporting has
    // returned, so a success callback runs after the summary is in the repository.
    GroupsApi.createGroup(name, members).also { result ->
        result.onSuccess { GroupsRepository.upsertGroup(it) }
            .onFailure {
                GroupsRepository.LOGGER.error("Failed to create group $name", it)
                SocialErrors.emit("Couldn't create group", it)
            }
    }.let(onResult)
}
