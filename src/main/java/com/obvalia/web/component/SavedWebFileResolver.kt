package com.obvalia.web.component

import java.io.File
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

import kotlin.text.Regex

internal object SavedWebFileResolver {
    private val schemePrefix = Regex("^[A-Za-z][A-Za-z0-9+.-]*:")

    fun resolve(savedFilesDir: String?, encodedRoutePath: String): String? {
        if (savedFilesDir.isNullOrBlank() || encodedRoutePath.isBlank()) return null
        return try {
            val routePath = URLDecoder.decode(encodedRoutePath, StandardCharsets.UTF_8.name())
            val queryIndex = routePath.indexOf('?')
            // A query must follow a non-empty path and have something after it, so both "a.html?"
            // and "?x" return null.
            if (queryIndex <= 0 || queryIndex == routePath.lastIndex) return null
            val relativePath = routePath.substring(0, queryIndex)
            // Protocol-relative and scheme-qualified paths are refused before any file lookup.
            if (relativePath.startsWith("//") || schemePrefix.containsMatchIn(relativePath)) return null
            val root = File(savedFilesDir).canonicalFile
            val resolved = File(root, relativePath.removePrefix("/")).canonicalFile
            // Only existing files inside the saved files directory are served.
            if (!resolved.toPath().startsWith(root.toPath()) || !resolved.exists()) return null
            "file://${resolved.path}${routePath.substring(queryIndex)}"
        } catch (ignored: Exception) {
            null
        }
    }
}
