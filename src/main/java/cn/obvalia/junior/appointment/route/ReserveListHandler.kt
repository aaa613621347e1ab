package cn.obvalia.junior.appointment.route

import android.app.Activity
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * "/reserve/list/:tableindex": the reservation schedule. For the junior app that is the junior
 * schedule list; its params, tableindex included, are passed on.
 */
class ReserveListHandler : Route.Handler() {
    override fun handle(activity: Activity, param: Param): Boolean {
        return RouterConstants.openUrl(activity, "/junior_appointment/list/junior", param).result
    }
}
