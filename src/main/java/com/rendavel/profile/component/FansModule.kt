package com.rendavel.profile.component

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.account.image.MemberInfo
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.route.RouterConstants
import com.rendavel.profile.domain.ServicerProfile

/**
 * Registers the user-profile routes in preInitialize; delayInitialize does nothing.
 */
class FansModule : IAutoInitializer {
    companion object {
        private const val TYPE = "type"
        private const val ID = "id"
        private const val TYPE_SERVICER = 2
    }

    override fun preInitialize(context: Context) {
        registerRoutes()
    }

    override fun delayInitialize(context: Context) {
    }

    private fun registerRoutes() {
        // "/user/:type/:id": type 2 opens a teacher's profile, any other type a student's; an id
        // of 0 leaves the link unhandled.
        Route.instance().register(RouterConstants.OPEN_USER_PROFILE, object : Route.Handler() {
            override fun handle(activity: Activity, param: Param): Boolean {
                val id = param.getLong(ID)
                if (id == 0L) {
                    return false
                }
                if (param.getInt(TYPE) == TYPE_SERVICER) {
                    ARouter.getInstance().build(RouterConstants.TALK_PROFILE_TEACHER)
                        .withSerializable("profile", ServicerProfile(MemberInfo(id)))
                        .navigation(activity)
                } else {
                    ARouter.getInstance().build(RouterConstants.TALK_PROFILE_STUDENT)
                        .withSerializable("memberInfo", MemberInfo(id))
                        .navigation(activity)
                }
                return true
            }
        })
    }
}
