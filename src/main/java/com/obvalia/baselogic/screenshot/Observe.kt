/*
 * Callback that receives a detected screenshot's path, the generated-file marker and a QR code
 * URL.
 */
package com.obvalia.baselogic.screenshot

interface Observe {
    fun onScreenShot(path: String?, generateSuffix: String, qrCodeUrl: String)
}
