/*
 * Shows a centered popup where the user types a username to send a friend request. AddFriendDialog
 * keeps three remembered states (typed text, error message, in-flight flag) plus a coroutine
 * scope, and passes them to submit from both the field's submit action and the Add button. submit
 * trims the name, marks the request as sending, and runs the lookup on the IO dispatcher. It then
 * either shows an error or sends the request and closes the dialog. Taps on the dimmed backdrop
 * dismiss the dialog, while taps on the panel are absorbed.
 */
package org.melmevik.polyplus.client.gui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.melmevik.polyplus.client.social.FriendsRepository

/**
 * The "Add friend" modal — username box, a Cancel / Add row, and an inline error line. Sending
 * resolves the username to an id, then submits the request.
 */
@Composable
fun AddFriendDialog(onDismiss: () -> Unit) {
    // Every edit also clears the error, so a stale message vanishes as soon as the user types
    // again.
    val username = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    // Both the Add button's enabled flag and submit's early return read this flag. The field's
    // onSubmit bypasses the button, so submit's own check is what stops pressing Enter twice from
    // starting a second request.
    val sending = remember { mutableStateOf(false) }
    // The scope is cancelled when the dialog leaves composition, so a lookup still running after
    // dismissal never writes its results back.
    val scope = rememberCoroutineScope()

    // focusable = true lets the text field inside the popup receive keyboard input.
    Popup(
        alignment = Alignment.Center,
        onDismissRequest = onDismiss,
        properties = PopupProperties(
            focusable = true,
        ),
    ) {
        // Remembered sources with indication = null make the backdrop and panel clickable without
        // showing a ripple.
        val scrimSource = remember { MutableInteractionSource() }
        // Fills the whole popup, so any tap outside the 400dp panel reaches this click handler and
        // dismisses.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(socialScrim)
                .clickable(
                    interactionSource = scrimSource,
                    indication = null, onClick = { onDismiss() },
                ),
            contentAlignment = Alignment.Center,
        ) {
            val panelSource = remember { MutableInteractionSource() }
            Column(
                modifier = Modifier
                    .width(400.dp)
                    .clip(socialPanelShape)
                    .background(socialPopupBackground)
                    .border(socialBorderWidth, socialBorderColor, socialPanelShape)
                    .clickable(
                        interactionSource = panelSource,
                        indication = null, onClick = {},
                    ) // swallow clicks so they don't dismiss
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                SocialText("Add Friend", fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                SocialText(
                    "Enter a username to send a friend request",
                    fontSize = 13.sp,
                    color = socialTextSecondary,
                )

                SocialTextField(
                    value = username.value,
                    onValueChange = {
                        username.value = it
                        error.value = null
                    },
                    placeholder = "Username",
                    iconAsset = "assets/polyplus/mainmenu/search-lg.svg",
                    iconSize = 16,
                    onSubmit = { submit(scope, username, sending, error, onDismiss) },
                )

                // The error line exists only while error is non-null, so the panel grows and
                // shrinks with it.
                error.value?.let { SocialText(it, fontSize = 12.sp, color = socialDangerColor) }

                // Add is locked until there is a username and no request is in flight.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    SocialButton("Cancel", "assets/polyplus/mainmenu/x-close.svg", Modifier.weight(1f)) {
                        onDismiss()
                    }
                    // isNotBlank matches submit's trim-then-isEmpty test. For example, "   "
                    // leaves the button disabled, and submit would return early for it too.
                    SocialButton(
                        label = if (sending.value) "Adding..." else "Add",
                        iconAsset = "assets/polyplus/mainmenu/user-plus-01.svg",
                        modifier = Modifier.weight(1f),
                        primary = true,
                        enabled = username.value.isNotBlank() && !sending.value,
                    ) {
                        submit(scope, username, sending, error, onDismiss)
                    }
                }
            }
        }
    }
}

/**
 * Resolve [username] to a player id then submit the request. Only a failed username lookup is
 * treated as a local error here.
 */
private fun submit(
    scope: CoroutineScope,
    username: MutableState<String>,
    sending: MutableState<Boolean>,
    error: MutableState<String?>,
    onDismiss: () -> Unit,
) {
    // Surrounding spaces are dropped before the lookup, so " bob " is looked up as "bob".
    val name = username.value.trim()
    if (name.isEmpty() || sending.value) return
    sending.value = true
    error.value = null
    scope.launch {
        // runCatching inside withContext turns any exception from the lookup into a Result. The
        // onSuccess and onFailure handlers then run back on the composition scope, where updating
        // state is expected.
        withContext(Dispatchers.IO) { runCatching { lookUpPlayerId(name) } }
            .onSuccess { playerId ->
                if (playerId == null) {
                    // A null id means the lookup succeeded but found nobody. The dialog stays open
                    // with this message, and the early return skips sending.
                    error.value = "No player found with that username"
                    sending.value = false
                    return@launch
                }
                // No result from sendRequest is inspected here. Once it returns, the flag is reset
                // and the dialog closes.
                FriendsRepository.sendRequest(playerId)
                sending.value = false
                onDismiss()
            }
            .onFailure {
                // Resetting sending re-enables the Add button so the user can retry.
                error.value = "Couldn't look up that player"
                sending.value = false
            }
    }
}
