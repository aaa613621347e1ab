/*
 * Runs a raw URL through parser, sanitizer and a launch check before the launcher gets it,
 * checking the owner before parsing and again afterwards. Blank input, an unusable owner, a null
 * parse, a failed check or any thrown exception all give false.
 */
package com.obvalia.web.component

internal class ExternalIntentGate<T>(
    private val ownerUsable: () -> Boolean,
    private val parser: (String) -> T?,
    private val sanitizer: (T) -> T,
    private val canLaunch: (T) -> Boolean,
    private val launcher: (T) -> Unit,
) {
    fun launch(rawUrl: String?): Boolean {
        if (rawUrl.isNullOrBlank() || !ownerUsable()) return false
        return try {
            // Returning null here ends the attempt with false.
            val parsed = parser(rawUrl) ?: return false
            val sanitized = sanitizer(parsed)
            // The owner may have gone away while the target was being resolved.
            if (!canLaunch(sanitized) || !ownerUsable()) return false
            launcher(sanitized)
            true
        } catch (ignored: Exception) {
            false
        }
    }
}
