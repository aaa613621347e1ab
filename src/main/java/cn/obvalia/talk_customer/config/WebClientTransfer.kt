/*
 * Route service that exposes the browser check. parseData stores the "url" parameter, and
 * startService returns the check's result when the method is "openInBrowser", or false for any
 * other method.
 */
package cn.obvalia.talk_customer.config

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/app/web/open/in/browser")
class WebClientTransfer : RendaVelProvider() {
    /**
     * Stays "" until parseData runs. An empty URL has no host, so it is reported as needing the
     * browser whenever checking applies.
     */
    private var url: String = ""
    override fun parseData(param: Param) {
        url = param.getString("url", "")
    }

    override fun startService(activity: Activity?): RouteResult {
        if (method == "openInBrowser") {
            return RouteResult(UrlDomainChecker.checkUrlOpenInBrowser(url))
        }
        return RouteResult(false)
    }
}
