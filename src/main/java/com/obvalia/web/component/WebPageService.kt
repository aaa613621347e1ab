/*
 * Routes a parsed request to the in-app web page screen. parseData must run before startService:
 * it stores url, flags and file, and keeps every other parameter as an extra query parameter.
 * startService prefers the file path and resolves it under the saved files directory. Otherwise it
 * decodes url, appends the extras and picks the landscape or portrait route from the activity's
 * orientation.
 */
package com.obvalia.web.component

import android.app.Activity
import android.content.res.Configuration
import android.text.TextUtils

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.utils.storage.AppStoragePaths

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

@Route(path = "/webview/service/open/web/page")
class WebPageService : RendaVelProvider() {
    private var url: String = ""
    private var flags: Int = 0
    private var filePath: String = ""
    private var extraParams: Param = Param()

    @Throws(UnsupportedEncodingException::class)
    private fun getUrlWithParam(url: String, param: Param): String {
        return WebUrlQueryAppender.appendMissing(url, param.getMap())
    }

    override fun parseData(param: Param) {
        url = param.getString("url", "")
        flags = param.getInt("flags", 0)
        filePath = param.getString("file", "")
        // Extras are cleared first so that parameters from an earlier parseData call on the same
        // instance do not carry over.
        extraParams.getMap().clear()
        val params = param.getMap()
        for (entry in params) {
            if (entry.key != "url" && entry.key != "flags" && entry.key != "file") {
                extraParams.put(entry.key, entry.value)
            }
        }
    }

    override fun startService(activity: Activity?): RouteResult {
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(filePath)) {
            return RouteResult(false)
        }
        // A non-empty file wins even when url is also set. A file that does not resolve fails the
        // route instead of falling back to url.
        if (!TextUtils.isEmpty(filePath)) {
            return try {
                val resolved = SavedWebFileResolver.resolve(AppStoragePaths.savedFilesDir(), filePath)
                    ?: return RouteResult(false)
                ARouter.getInstance().build("/webview/web/webview").withString("url", resolved).navigation()
                RouteResult(true)
            } catch (ignored: Exception) {
                RouteResult(false)
            }
        }
        if (!TextUtils.isEmpty(url)) {
            return try {
                // The stored url is treated as URL-encoded, and a value that decodes to empty
                // fails the route.
                url = URLDecoder.decode(url, StandardCharsets.UTF_8.name())
                if (TextUtils.isEmpty(url)) return RouteResult(false)
                // Either the base activity's own landscape check or the current configuration
                // orientation selects the landscape route. A null activity falls through to the
                // portrait route.
                val card: Postcard = if ((activity as? RendaVelBaseActivity)?.isScreenLandscape() == true) {
                    ARouter.getInstance().build("/webview/web/webview/land")
                        .withString("url", getUrlWithParam(url, extraParams))
                } else if (activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ARouter.getInstance().build("/webview/web/webview/land")
                        .withString("url", getUrlWithParam(url, extraParams))
                } else {
                    ARouter.getInstance().build("/webview/web/webview")
                        .withString("url", getUrlWithParam(url, extraParams))
                }
                // Zero means no flags were given, so the postcard keeps its default flags.
                if (flags != 0) card.withFlags(flags)
                card.navigation()
                RouteResult(true)
            } catch (ignored: Exception) {
                RouteResult(false)
            }
        }
        return RouteResult(false)
    }
}
