package org.melmevik.polyplus.client.resourcepack

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

import org.melmevik.polyplus.client.network.eos.EosProductUserId
import org.melmevik.polyplus.client.network.eos.EosSdkBridge

/**
 * Runs a pack transfer for one [requestId] to [remote].
 *
 * Any [previous] transfer is cancelled and *joined* first, so two transfers never run side by side.
 *
 * **Cancellation is not a failure here, and it is not logged as one.** A cancellation thrown out of
 * [P2PPackTransport.sendPack] is logged as a restart and rethrown; any other throwable is logged as a failed transfer.
 */
internal suspend fun P2PPackTransport.serveResourcePackJob(
    previous: Job?,
    bridge: EosSdkBridge,
    remote: EosProductUserId,
    requestId: Int,
    prepared: SharedResourcePack.Prepared,
) {
    // The join waits until the old transfer has actually finished, not just been asked to stop,
    // before this one sends.
    previous?.cancelAndJoin()

    try {
        // A cancellation here means this transfer was superseded by a newer request.
        sendPack(bridge, remote, requestId, prepared)
    } catch (ce: CancellationException) {
        // Rethrow rather than swallowing it, or the structured cancellation would be broken.
        LOGGER.info("Restarting the resource pack transfer to {}", remote)
        throw ce
    } catch (t: Throwable) {
        // Any other failure is logged and swallowed, so the coroutine completes normally and the
        // caller sees no exception.
        LOGGER.error("Resource pack transfer to {} failed", remote, t)
    }
}
