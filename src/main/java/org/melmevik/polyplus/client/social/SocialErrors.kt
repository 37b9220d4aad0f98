package org.melmevik.polyplus.client.social

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Errors for the social UI to show; the latest one is kept for a screen that opens later. */
object SocialErrors {
    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails: a new error replaces the kept one.
     */
    val messages = MutableSharedFlow<String>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun emit(message: String, error: Throwable) {
        messages.tryEmit("$message: ${error.message}")
    }
}
