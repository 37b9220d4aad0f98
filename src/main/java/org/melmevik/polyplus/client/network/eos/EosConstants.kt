/*
 * Groups compile-time string constants naming the product, its version, and its sandbox,
 * deployment and client identifiers.
 */
package org.melmevik.polyplus.client.network.eos

/**
 * Constants for the Epic Online Services integration.
 * 
 */
object EosConstants {
    const val PRODUCT_NAME: String = "PolyPlus"
    const val PRODUCT_VERSION: String = "1.0"
    const val PRODUCT_ID: String = "YOUR_PRODUCT_ID"
    const val SANDBOX_ID: String = "YOUR_SANDBOX_ID"
    const val DEPLOYMENT_ID: String = "YOUR_DEPLOYMENT_ID"
    

    /**
     * Because these are const, their values are copied into the code that reads them at compile
     * time, so that code must be recompiled when they change.
     */
    const val CLIENT_ID: String = "YOUR_CLIENT_ID"
    const val CLIENT_SECRET: String = "YOUR_CLIENT_SECRET"
}
