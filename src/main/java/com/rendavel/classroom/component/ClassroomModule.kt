package com.rendavel.classroom.component

import android.app.Activity
import android.content.Context
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Registers the classroom's deep-link routes in preInitialize; delayInitialize does nothing.
 */
class ClassroomModule : IAutoInitializer {
    companion object {
        private const val LESSON_ID = "lessonid"
    }

    override fun preInitialize(context: Context) {
        registerRoutes()
    }

    override fun delayInitialize(context: Context) {
    }

    private fun registerRoutes() {
        // The link a classroom shares ("/onlineclass/enter/" + lesson id) enters that lesson's
        // online classroom; a lesson id of 0 leaves the link unhandled.
        Route.instance().register(RouterConstants.ENTER_ONLINE_CLASS_NEW, object : Route.Handler() {
            override fun handle(activity: Activity, param: Param): Boolean {
                val lessonId = param.getLong(LESSON_ID)
                if (lessonId == 0L) {
                    return false
                }
                val enterParam = Param()
                enterParam.put("lessonId", lessonId)
                return RouterConstants.openUrl(activity, RouterConstants.SERVICE_OPEN_CLASSROOM,
                    enterParam).result
            }
        })
    }
}
