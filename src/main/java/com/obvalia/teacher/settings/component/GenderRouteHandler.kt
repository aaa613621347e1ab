/*
 * Handles the gender route by opening the gender settings screen from the activity with request
 * code 0 and a fixed keyGender of 0, without reading params.
 */
package com.obvalia.teacher.settings.component

import android.app.Activity

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.log.Param
import com.obvalia.router.Route

class GenderRouteHandler : Route.Handler() {
    override fun handle(activity: Activity, params: Param): Boolean {
        ARouter.getInstance().build("/teacher_setting/setting/gender")
            .withInt("keyGender", 0)
            .navigation(activity, 0)
        return true
    }

}
