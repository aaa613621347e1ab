/*
 * Routes a country-selection request to a pad or phone page, forwarding the exclusion flags and
 * opening it for a result with the given request code; returning true reports the route as
 * handled.
 */
package com.rendavel.app.common.component

import android.app.Activity

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.log.Param
import com.obvalia.router.Route

internal class SettingsPreInitializeHandler : Route.Handler() {
    override fun handle(activity: Activity, param: Param): Boolean {
        // "merge_china" is forwarded under the extra name "exclude".
        val exclude = param.getBoolean("merge_china", false)
        val requestCode = param.getInt("request_code", 0)
        val excludeChina = param.getBoolean("exclude_china", false)
        val usePadPage = param.getBoolean("ispad", false)
        val url =
            if (usePadPage) {
                "/base/activity/select/country/pad"
            } else {
                "/base/activity/select/country"
            }
        ARouter.getInstance().build(url).withBoolean("exclude", exclude)
            .withBoolean("excludeChina", excludeChina)
            .navigation(activity, requestCode)
        return true
    }
}
