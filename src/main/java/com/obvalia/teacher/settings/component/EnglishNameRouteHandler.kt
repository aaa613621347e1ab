/*
 * Handles its route by opening the English-name settings screen through ARouter from the given
 * activity with request code 0, without reading params.
 */
package com.obvalia.teacher.settings.component

import android.app.Activity

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.log.Param
import com.obvalia.router.Route

class EnglishNameRouteHandler : Route.Handler() {
    override fun handle(activity: Activity, params: Param): Boolean {
        ARouter.getInstance().build("/teacher_setting/setting/english/name")
            .navigation(activity, 0)
        return true
    }

}
