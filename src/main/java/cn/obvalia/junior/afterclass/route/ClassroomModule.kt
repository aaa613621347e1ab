/*
 * Hooks the classroom route into app start-up: preInitialize registers one handler, and
 * delayInitialize does nothing. The handler reads the lesson id from the route parameters and
 * forwards it to the classroom service route. It returns that call's result as whether the route
 * was handled.
 */
package cn.obvalia.junior.afterclass.route

import android.app.Activity
import android.content.Context
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Registers the classroom entry route that shared class cards carry,
 * "/onlineclass/enter/:lessonid": it enters the lesson's online classroom through the classroom
 * service.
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
        Route.instance().register(
            RouterConstants.ENTER_ONLINE_CLASS_NEW,
            object : Route.Handler() {
                override fun handle(activity: Activity, param: Param): Boolean {
                    val lessonId = param.getLong(LESSON_ID)
                    // An id of 0 returns false at once, so nothing is opened.
                    if (lessonId == 0L) return false
                    val p = Param()
                    // Passed on under the key "lessonId", which differs from the route's
                    // "lessonid".
                    p.put("lessonId", lessonId)
                    return RouterConstants.openUrl(
                        activity,
                        RouterConstants.SERVICE_OPEN_CLASSROOM,
                        p
                    ).result
                }
            })
    }
}
