/*
 * Implements the appointment strategy by sending nearly every entry point to the distribute route
 * with method all, ignoring the request number, ids, types and params it is given. Only
 * routeByServicerProfile branches: it first asks the profile source route for where the user came
 * from. If that call succeeds and reports fromStudyPlan, it distributes to all. Otherwise it
 * distributes to the given profile's teacher, which may in turn open teacher selection and close
 * the current activity.
 */
package cn.obvalia.junior.appointment.component.strategy

import androidx.fragment.app.FragmentActivity
import com.obvalia.course.OfficialCourseSelectTeacher
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.rendavel.profile.domain.ServicerProfile

@Deprecated("")
class ParentAppointmentStrategy : BaseAppointmentStrategy() {

    /**
     * Targets one teacher: a bookable profile goes to the distribute route with method specific,
     * its teacher id and its region.
     */
    private fun distributeToProfileTeacher(activity: FragmentActivity, profile: ServicerProfile) {
        if (profile.canAppoint()) {
            val param = Param()
            param.put("method", "specific")
            param.put("teaid", profile.teacherId())
            param.put("teacherregion", profile.region())
            RouterConstants.route(
                null,
                "/junior_appointment/appointment/distribute",
                param
            )
        } else {
            // A profile that cannot be booked opens official course teacher selection instead;
            // region 1 maps to kid definition 2 and any other region to 1, and the calling
            // activity is then finished.
            OfficialCourseSelectTeacher.open(
                activity,
                null,
                KidDefinition.fromValue(if (profile.region() == 1) 2 else 1),
                0L
            )
            activity.finish()
        }
    }

    private fun distributeToAll() {
        val param = Param()
        param.put("method", "all")
        RouterConstants.route(null, "/junior_appointment/appointment/distribute", param)
    }

    override fun startAppointment(
        context: FragmentActivity,
        requestNumber: Long,
        sid: Long,
        stype: Int,
        ctype: Int
    ) {
        distributeToAll()
    }

    override fun startAppointmentWithTeacher(
        context: FragmentActivity,
        profile: ServicerProfile,
        requestNumber: Long,
        sid: Long,
        stype: Int,
        ctype: Int
    ) {
        distributeToAll()

    }

    override fun routeByServicerProfile(context: FragmentActivity, profile: ServicerProfile) {
        val param = Param()
        param.put("method", "getSource")
        val result = RouterConstants.route(
            null,
            "/profile/service/servicer/profile/source",
            param
        )
        // The result data is read before the success check, and only a successful call whose data
        // has fromStudyPlan true leads to distributeToAll.
        val params = Param.from(result.data())
        if (result.succeeded() && params.getBoolean("fromStudyPlan")) {
            distributeToAll()
        } else {
            distributeToProfileTeacher(context, profile)
        }
    }

    override fun startDefaultAppointment(context: FragmentActivity) {
        distributeToAll()
    }

    override fun startAppointmentWithParams(context: FragmentActivity, params: Param) {
        distributeToAll()
    }
}
