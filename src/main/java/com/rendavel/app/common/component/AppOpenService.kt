/*
 * A route provider that opens another app or a URI. parseData stores the cmp package name, the
 * scheme URI and a marketcmp fallback, and startService decodes and acts on them. With no package,
 * it fires an ACTION_VIEW intent for the scheme, and if no activity can take it, opens the market
 * page for marketcmp. With a package, it launches that app, pointed at the scheme if there is one,
 * or opens the market page for the package when there is no launch intent.
 */
package com.rendavel.app.common.component

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.utils.AndroidPlatformUtil

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

@Route(name = "打开APP的路由", path = "/app_common/service/open/app")
class AppOpenService : RendaVelProvider() {
    private var cmp = ""
    private var schema = ""
    private var marketcmp = ""

    override fun parseData(param: Param) {
        cmp = param.getString("cmp", "")
        schema = param.getString("scheme", "")
        marketcmp = param.getString("marketcmp", "")
    }

    override fun startService(activity: Activity?): RouteResult {
        try {
            // If URL-decoding fails, the exception is swallowed and the raw value is kept. On
            // success, "com%2Eexample" becomes "com.example".
            cmp = URLDecoder.decode(cmp, StandardCharsets.UTF_8.name())
        } catch (e: Exception) {
        }

        if (TextUtils.isEmpty(cmp)) {
            try {
                schema = URLDecoder.decode(schema, StandardCharsets.UTF_8.name())
            } catch (e: Exception) {
            }
            var intent = Intent()
            // With no package and an empty scheme there is nothing to open, so the route reports
            // failure.
            if (!TextUtils.isEmpty(this.schema)) {
                intent.data = Uri.parse(schema)
                intent.action = Intent.ACTION_VIEW
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    marketcmp = URLDecoder.decode(marketcmp, StandardCharsets.UTF_8.name())
                } catch (e: Exception) {
                }
                // With a null activity nothing is started, and the route still returns success.
                activity?.run {
                    try {
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        if (!TextUtils.isEmpty(marketcmp)) {
                            AndroidPlatformUtil.openMarket(this, marketcmp)
                        }
                        return RouteResult(false)
                    }
                }
            } else {
                return RouteResult(false)
            }

            return RouteResult(true)
        }

        // Null when the package has no launch intent or activity is null; both cases fall through
        // to the market branch below.
        var intent = activity?.packageManager?.getLaunchIntentForPackage(cmp)
        intent?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                schema = URLDecoder.decode(schema, StandardCharsets.UTF_8.name())
            } catch (e: Exception) {
            }
            if (!TextUtils.isEmpty(schema)) {
                it.data = Uri.parse(schema)
                it.action = Intent.ACTION_VIEW
                // Assigning flags replaces those from the launch intent, leaving only NEW_TASK.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                it.addCategory(Intent.CATEGORY_DEFAULT)
            }
            try {
                activity?.startActivity(it)
            } catch (e: Exception) {
                return RouteResult(false)
            }
        } ?: run {
            if (activity != null) {
                AndroidPlatformUtil.openMarket(activity, cmp)
            }
        }
        return RouteResult(true)
    }
}
