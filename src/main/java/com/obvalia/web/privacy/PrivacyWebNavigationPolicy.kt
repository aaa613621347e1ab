/*
 * Classifies URLs for the WebView screen. Every public check first runs normalizedAbsoluteUrl,
 * which trims the input and rejects empty, unparseable or relative input and any input with
 * control characters, before any scheme test.
 */
package com.obvalia.web.privacy

import java.net.URI
import java.util.Locale

object PrivacyWebNavigationPolicy {
    private val webSchemes = setOf("http", "https")
    private val blockedSchemes = setOf("about", "content", "data", "file", "javascript")

    fun initialUrl(rawUrl: String?): String? {
        val url = normalizedAbsoluteUrl(rawUrl) ?: return null
        return url.takeIf { isWebUrl(it) }
    }

    fun destinationUrl(rawUrl: String?): String? {
        val url = normalizedAbsoluteUrl(rawUrl) ?: return null
        val scheme = scheme(url) ?: return null
        if (scheme in webSchemes && !isWebUrl(url)) return null
        return url.takeIf { scheme !in blockedSchemes }
    }

    fun isWebUrl(url: String): Boolean {
        val parsed = parse(url) ?: return false
        return parsed.scheme?.lowercase(Locale.ROOT) in webSchemes && !parsed.host.isNullOrBlank()
    }

    private fun normalizedAbsoluteUrl(rawUrl: String?): String? {
        val url = rawUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Reject URLs containing control characters.
        if (url.any { it.code <= 0x1f || it.code == 0x7f }) return null
        val parsed = parse(url) ?: return null
        // The trimmed input string is returned as it is, not the parsed URI's text.
        return url.takeIf { parsed.isAbsolute && !parsed.scheme.isNullOrBlank() }
    }

    private fun parse(url: String): URI? = runCatching { URI(url) }.getOrNull()
    private fun scheme(url: String): String? = parse(url)?.scheme?.lowercase(Locale.ROOT)
}
