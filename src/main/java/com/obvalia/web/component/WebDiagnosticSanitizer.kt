package com.obvalia.web.component

/**
 * A URL as it may go into logs: scheme, host and path only, since the query and fragment may
 * carry tokens; null stays null.
 */
object WebDiagnosticSanitizer {
    @JvmStatic
    fun sanitizeUrl(url: String?): String? {
        if (url == null) return null
        val end = url.indexOfAny(charArrayOf('?', '#'))
        return if (end < 0) url else url.substring(0, end)
    }
}
