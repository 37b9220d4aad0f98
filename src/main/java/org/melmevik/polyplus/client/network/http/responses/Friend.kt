package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

/**
 * Input lacking online decodes as offline; since stays an unparsed string.
 */
@Serializable
data class Friend(
    val player: String,
    val kind: RelationshipKind,
    val since: String,
    /** Whether the friend is currently online. */
    val online: Boolean = false,
)
