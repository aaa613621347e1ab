package cn.obvalia.junior.afterclass.route

import android.app.Activity
import android.content.Context
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Registers the order-record route: "/course/record" opens the junior "my course" page (the pad
 * build maps the same path to its fragment).
 */
class OrderModule : IAutoInitializer {

    override fun preInitialize(context: Context) {
        registerRoutes()
    }

    override fun delayInitialize(context: Context) {
    }

    private fun registerRoutes() {
        Route.instance().register(
            RouterConstants.OPEN_ORDER_LIST,
            object : Route.Handler() {
                override fun handle(activity: Activity, param: Param): Boolean {
                    return RouterConstants.openUrl(
                        activity,
                        "/junior_afterclass/activity/mycourse",
                        param
                    ).result
                }
            })
    }
}
