/*
 * Serves as the provider behind the distribute route. parseData copies the kid id, teacher id and
 * teacher region from Param into instance fields, with the two ids defaulting to 0. startService
 * returns RouteResult(false) for any activity, including null.
 */
package cn.obvalia.junior.appointment.component

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/junior_appointment/appointment/distribute")
class ParentAppointmentDistribution : RendaVelProvider() {

    private var kidId: Long = 0
    private var teacherId: Long = 0
    private var teacherRegion: Int = 0

    override fun parseData(param: Param) {
        kidId = param.getLong("kid", 0L)
        teacherId = param.getLong("teaid", 0L)
        teacherRegion = param.getInt("teacherregion")
    }

    override fun startService(activity: Activity?): RouteResult {
        return RouteResult(false)
    }


}
