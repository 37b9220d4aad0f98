// The example host: plays Minecraft's part only, in the smallest way. It starts the API server
// stand-in on the port of polyplus.apiUrl, calls the mod's entrypoint as Fabric would, and shows
// the Add friend dialog in a window.
package org.melmevik.polyplus.stubs

import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import java.net.URI
import org.melmevik.polyplus.client.PolyPlusClient
import org.melmevik.polyplus.client.PolyPlusConfig
import org.melmevik.polyplus.client.gui.AddFriendDialog

fun main() {
    ApiServer(URI(PolyPlusConfig.apiUrl).port).start()
    PolyPlusClient.onInitializeClient()
    application {
        Window(onCloseRequest = ::exitApplication, title = "PolyPlus") {
            AddFriendDialog(onDismiss = ::exitApplication)
        }
    }
}
