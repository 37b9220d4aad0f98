package org.melmevik.polyplus.client.network.eos

/**
 * Type-safe wrapper around an EOS product user id.
 */
@JvmInline
value class EosProductUserId(val raw: String)
