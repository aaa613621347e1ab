/*
 * Handles the free-talk video route by reading the boolean "status" parameter, which defaults to
 * false when absent, and passing it as "open_video" to the receive-mode screen. The screen opens
 * without an activity or request code.
 */
package com.obvalia.teacher.settings.component

import android.app.Activity

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.log.Param
import com.obvalia.router.Route

class FreeTalkVideoRouteHandler : Route.Handler() {
    override fun handle(activity: Activity, param: Param): Boolean {
        val status = param.getBoolean("status", false)
        ARouter.getInstance().build("/teacher_setting/setting/receive/mode")
            .withBoolean("open_video",status)
            .navigation()
        return true
    }

}
