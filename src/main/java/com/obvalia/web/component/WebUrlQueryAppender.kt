/*
 * Appends query parameters to a URL, but only those whose names the URL's query does not already
 * have, and keeps any fragment at the end. appendMissing splits off the fragment and collects the
 * decoded names of the existing query through parseQueryNames. It then encodes each new name and
 * value with encode and joins them on with a separator that suits the URL's current ending.
 */
package com.obvalia.web.component

import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object WebUrlQueryAppender {
    fun appendMissing(url: String, parameters: Map<String, Any?>): String {
        if (url.isBlank() || parameters.isEmpty()) return url
        val fragmentIndex = url.indexOf('#')
        val beforeFragment = if (fragmentIndex >= 0) url.substring(0, fragmentIndex) else url
        val fragment = if (fragmentIndex >= 0) url.substring(fragmentIndex) else ""
        val queryIndex = beforeFragment.indexOf('?')
        val existingNames = if (queryIndex >= 0) {
            parseQueryNames(beforeFragment.substring(queryIndex + 1))
        } else {
            linkedSetOf()
        }
        // A blank name, or one already in existingNames, is skipped; add both tests and records
        // the name. A null value becomes an empty string, so "a" to null gives "a=".
        val addedPairs = parameters.mapNotNull { (rawName, rawValue) ->
            if (rawName.isBlank() || !existingNames.add(rawName)) return@mapNotNull null
            "${encode(rawName)}=${encode(rawValue?.toString().orEmpty())}"
        }
        if (addedPairs.isEmpty()) return url
        // For example, "p?a=1#top" with "a" to 2 and "b" to "c d" gives "p?a=1&b=c%20d#top". "p"
        // would get "?", and "p?" gets no separator.
        val separator = when {
            queryIndex < 0 -> "?"
            beforeFragment.endsWith("?") || beforeFragment.endsWith("&") -> ""
            else -> "&"
        }
        return "$beforeFragment$separator${addedPairs.joinToString("&")}$fragment"
    }
    private fun parseQueryNames(query: String): MutableSet<String> =
        query.split('&').asSequence().filter { it.isNotEmpty() }
            .map { it.substringBefore('=').decodeName() }.toCollection(LinkedHashSet())
    /**
     * URLDecoder throws IllegalArgumentException on a malformed percent escape, and then the raw
     * text is kept as the name.
     */
    private fun String.decodeName(): String =
        try {
            URLDecoder.decode(this, StandardCharsets.UTF_8.name())
        } catch (e: IllegalArgumentException) {
            this
        }
    /**
     * URLEncoder uses form encoding, which turns a space into "+"; a literal "+" is already "%2B",
     * so this replace changes only spaces.
     */
    private fun encode(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20")
}
