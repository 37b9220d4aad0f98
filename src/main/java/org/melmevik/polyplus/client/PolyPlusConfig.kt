package org.melmevik.polyplus.client

/**
 * With the property unset, requests go to a local API on port 8080.
 */
object PolyPlusConfig {
    /** Read on every call, so a changed `polyplus.apiUrl` applies to the next request. */
    val apiUrl: String get() = System.getProperty("polyplus.apiUrl", "http://localhost:8080")
}
