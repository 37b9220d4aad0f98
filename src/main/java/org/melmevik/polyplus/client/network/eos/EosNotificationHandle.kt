package org.melmevik.polyplus.client.network.eos

/**
 * Type-safe wrapper around a raw EOS notification handle value.
 */
@JvmInline
value class EosNotificationHandle(val raw: Long)
