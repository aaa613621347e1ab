/*
 * Registers one route handler at early startup; it turns a user id and type into a profile screen
 * opened from the calling activity. Delayed initialisation does nothing.
 */
package com.rendavel.app.common.component

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.account.image.MemberInfo
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.rendavel.profile.domain.ServicerProfile

/**
 * Registers "/user/:type/:id", which the live rooms and member lists open for a user: type 2 (a
 * teacher) opens the teacher's profile, any other type the student's profile.
 */
class UserModule : IAutoInitializer {
    override fun preInitialize(context: Context) {
        Route.instance().register("/user/:type/:id", object : Route.Handler() {
            override fun handle(activity: Activity, param: Param): Boolean {
                val id = param.getLong("id", 0L)
                // A missing id reads as 0, so no profile opens and the handler returns false.
                if (id == 0L) {
                    return false
                }
                // A missing type defaults to 1 and falls to the student branch. For id 1001 and
                // type 2, the teacher screen gets a ServicerProfile built from MemberInfo(1001).
                if (param.getInt("type", 1) == 2) {
                    ARouter.getInstance().build("/profile/activity/teacher")
                        .withSerializable("profile", ServicerProfile(MemberInfo(id)))
                        .navigation(activity)
                } else {
                    ARouter.getInstance().build("/moments/junior/student/profile")
                        .withSerializable("memberInfo", MemberInfo(id))
                        .navigation(activity)
                }
                return true
            }
        })
    }

    override fun delayInitialize(context: Context) = Unit
}
