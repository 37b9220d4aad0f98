/*
 * Three relationship states, serialized by their constant names.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
enum class RelationshipKind { Friend, Incoming, Outgoing }
