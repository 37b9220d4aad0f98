/*
 * Cosmetic kinds; ownedEmoteIds selects the Emote ones.
 */
package org.melmevik.polyplus.client.network.http.responses

import kotlinx.serialization.Serializable

@Serializable
enum class CosmeticType { Cape, Model, Emote }
