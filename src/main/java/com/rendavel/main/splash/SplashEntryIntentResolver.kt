/*
 * Turns the Intent that launched the app into a Uri. A VIEW intent passes its data only if that
 * data is an allowed app link. An intent aimed at the named activity gets an internal route built
 * from the JSON in its data extra. Every other case, including a null intent, gives null.
 */
package com.rendavel.main.splash

import android.content.Intent
import android.net.Uri
import org.json.JSONException
import org.json.JSONObject

object SplashEntryIntentResolver {

    private const val ROUTE = "route"
    private const val EXTRA_DATA = "data"
    private const val APP_LINK_HOST = "app-links.example"
    private const val APP_LINK_PATH = "/applinks"
    private const val MAX_URI_LENGTH = 8192
    private const val MAX_ROUTE_LENGTH = 4096

    fun resolve(intent: Intent?, targetActivityClassName: String, allowedSchemes: Set<String>): Uri? {
        return when {
            intent == null -> null
            // ACTION_VIEW is checked first, so a VIEW intent aimed at the target activity never
            // reads the extra.
            Intent.ACTION_VIEW == intent.action -> intent.data?.takeIf { it.isAllowedAppLink(allowedSchemes) }
            intent.component?.className == targetActivityClassName -> buildInternalPushRoute(intent.readStringExtra(EXTRA_DATA))
            else -> null
        }
    }

    /**
     * Any RuntimeException raised while reading the extras is treated as no data.
     */
    private fun Intent.readStringExtra(key: String): String? {
        return try {
            getStringExtra(key)
        } catch (_: RuntimeException) {
            null
        }
    }

    private fun buildInternalPushRoute(data: String?): Uri? {
        if (data.isNullOrBlank()) {
            return null
        }
        return try {
            val route = JSONObject(data).optString(ROUTE).trim()
            if (route.isEmpty() || route.length > MAX_ROUTE_LENGTH) {
                null
            } else {
                Uri.Builder()
                    .scheme("weldalor")
                    .authority(APP_LINK_HOST)
                    .path(APP_LINK_PATH)
                    .appendQueryParameter(ROUTE, route)
                    .build()
            }
        } catch (_: JSONException) {
            null
        } catch (_: RuntimeException) {
            null
        }
    }

    /**
     * Every condition must hold: the link is no longer than 8192 characters, its scheme is in the
     * allowed set (case ignored), its host matches (case ignored), it has no explicit port and no
     * user info, and its path is /applinks or lies under /applinks/. A path such as /applinksX
     * fails because the prefix must include the slash.
     */
    private fun Uri.isAllowedAppLink(allowedSchemes: Set<String>): Boolean {
        val scheme = scheme ?: return false
        val path = path ?: return false
        if (toString().length > MAX_URI_LENGTH)
            return false

        return allowedSchemes.any { allowedScheme ->
                allowedScheme.equals(scheme, ignoreCase = true)
            } &&
            APP_LINK_HOST.equals(
                host,
                ignoreCase = true
            ) &&
            port == -1 &&
            userInfo == null &&
            (path == APP_LINK_PATH || path.startsWith("$APP_LINK_PATH/"))
    }
}
