/*
 * Rewrites http and https image URLs so the OSS image-processing parameter requests WebP output.
 * It handles three cases: extending an existing processing parameter, appending one to an existing
 * query, or starting a new query. Null, empty and non-http input is returned unchanged.
 */
package com.obvalia.imageloader.util

import android.text.TextUtils

object WebpUtils {

    /**
     * http/https地址，添加x-oss-process=image/format,webp 参数
     */
    fun toWebpUrl(url: String?): String? {
        var newUrl: String? = url
        // The http check includes the colon but the https check does not, so any URL beginning
        // with "https" qualifies.
        if (!TextUtils.isEmpty(newUrl) && (newUrl!!.startsWith("http:") || newUrl.startsWith("https"))) {
            val index = newUrl.indexOf('?', 0)
            if (index >= 0) {
                val after = newUrl.substring(index)
                val afterIndex = after.indexOf("x-oss-process=image", 0)
                if (afterIndex >= 0) {
                    // paramEnd is an offset within after, which begins at the '?', so index +
                    // paramEnd is the position in the full URL. For example, in
                    // "a.png?x-oss-process=image/resize,w_100&v=1", index is 5 and paramEnd points
                    // at the '&'.
                    val paramEnd = after.indexOf('&', afterIndex).let { if (it < 0) after.length else it }
                    val processUrl = after.substring(afterIndex, paramEnd)
                    // If WebP is already requested, the URL is left unchanged, so calling this
                    // twice never adds the format twice.
                    if (!processUrl.contains("/format,webp")) {
                        // Appended to the end of the processing parameter's value, e.g.
                        // "a.png?x-oss-process=image/resize,w_100" becomes
                        // "a.png?x-oss-process=image/resize,w_100/format,webp".
                        newUrl = newUrl.substring(0, index + paramEnd) + "/format,webp" + newUrl.substring(index + paramEnd)
                    }
                } else {
                    // existing query parameters need a separator
                    newUrl += if (newUrl.endsWith("?") || newUrl.endsWith("&")) {
                        "x-oss-process=image/format,webp"
                    } else {
                        "&x-oss-process=image/format,webp"
                    }
                }

            } else {
                // For example, "a.png" becomes "a.png?x-oss-process=image/format,webp".
                newUrl += "?x-oss-process=image/format,webp"
            }

        }
        return newUrl
    }

}
